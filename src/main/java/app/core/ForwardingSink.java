/*
 * Base for sinks that wrap another sink: every call passes straight to the delegate, so subclasses
 * override write, flush or close to add behaviour. Timeout is final and always comes from the
 * delegate.
 */
package app.core;

public abstract class ForwardingSink implements Sink {
    private final Sink delegate;

    public ForwardingSink(Sink delegate) {
        // Rejecting null here lets each forwarding method use the delegate without further checks.
        if(delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        } else {
            this.delegate = delegate;
        }
    }

    @Override
    public void write(Buffer source, long byteCount) {
        this.delegate.write(source, byteCount);
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + this.delegate.toString() + ")";
    }
}
