/*
 * Mutable holder for one Delegate; the public field can be replaced.
 */
package o;

public final class DelegateHolder {

    public Delegate delegate;

    public DelegateHolder(Delegate delegate) {
        this.delegate = delegate;
    }
}
