/*
 * Tees a byte source: each read fills the caller's buffer from the wrapped source and copies the
 * same bytes into a buffered sink. The closed flag is shared by read and close. It makes read
 * close the sink only once, at end of input, and it is also set when a read throws.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

final class ForwardingSource implements Source
{
	private ByteSource source;
	private Streams.Stream stream;
	private BufferedSink bufferedSink;
	private Owner owner;
	private boolean closed;

	// Copies every chunk read from the source into the sink's buffer
	@Override
    public final long read(Buffer sink, long byteCount) throws IOException
    {
        long bytesRead;

        try
        {
            bytesRead = source.read(sink, byteCount);
        }
        catch (IOException e)
        {
            if (!closed)
            {
                closed = true;
            }
            throw e;
        }

        if (bytesRead == -1L)
        {
            if (!closed)
            {
                closed = true;
                bufferedSink.close();
            }
            return -1L;
        }

        // The new bytes are the last bytesRead bytes of sink. For example, with 100 bytes already
        // buffered and 30 read, size is 130 and the copy starts at offset 100.
        sink.copyTo(bufferedSink.buffer(), sink.size - bytesRead, bytesRead);
        bufferedSink.emitCompleteSegments();
        return bytesRead;
    }
	
	@Override
	public final Timeout timeout()
    {
        return source.timeout();
    }
	
	@Override
	public final void close() throws IOException
	{
		// If not yet closed, Dispatcher.discard is consulted first, and closed is set only when it
		// returns false. The wrapped source is closed in every case.
		if(!closed && !Dispatcher.discard(this, TimeUnit.MILLISECONDS))
			closed = true;
		source.close();
	}
	
	ForwardingSource(Owner owner_, ByteSource source_, Streams.Stream stream_, BufferedSink bufferedSink_)
    {
        super();
        this.owner = owner_;
        this.source = source_;
        this.stream = stream_;
        this.bufferedSink = bufferedSink_;
    }

}
