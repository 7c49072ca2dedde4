/*
 * An InputStream that forwards every call to a SourceStream, with instances drawn from and
 * returned to a shared static pool. The read methods and skip catch IOException and store it in
 * ioException, then report end of stream or zero bytes skipped. available, close, mark and reset
 * still throw. Callers get an instance from obtain, read from it, and then call recycle.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class PooledInputStream extends InputStream {
  private static final ArrayDeque pool = QueueUtil.createQueue(0);

  public static PooledInputStream obtain(SourceStream soure) {
    PooledInputStream inputStream;
    synchronized (pool) {
      inputStream = (PooledInputStream) pool.poll();
    }
    // A new instance is made only when the pool is empty.
    if (inputStream == null) inputStream = new PooledInputStream();
    inputStream.stream = soure;
    return inputStream;
  }

  private SourceStream stream;
  public IOException ioException;


  PooledInputStream() {
  }

  @Override
  public final int available() throws IOException {
    return stream.available();
  }

  @Override
  public final void close() throws IOException {
    stream.close();
  }

  @Override
  public final void mark(int limit) {
    stream.mark(limit);
  }

  @Override
  public final boolean markSupported() {
    return stream.markSupported();
  }

  @Override
  public final int read(byte[] buffer) {
    try {
      return stream.read(buffer);
    } catch (IOException ex) {
      // A -1 here may be a failure, so check ioException to tell it apart from a real end of
      // stream.
      ioException = ex;
      return -1;
    }
  }

  @Override
  public final int read(byte[] buffer, int offset, int count) {
    try {
      return stream.read(buffer, offset, count);
    } catch (IOException ex) {
      ioException = ex;
      return -1;
    }
  }

  @Override
  public final synchronized void reset() throws IOException {
    stream.reset();
  }

  @Override
  public final long skip(long byteCount) {
    try {
      return stream.skip(byteCount);
    } catch (IOException ex) {
      ioException = ex;
      // A failed skip reports 0 bytes skipped.
      return 0;
    }
  }

  @Override
  public final int read() {
    try {
      return stream.read();
    } catch (IOException ex) {
      ioException = ex;
      return -1;
    }
  }

  /**
   * Clears the error and the source so a reused instance starts fresh; the instance must not be
   * touched after this call.
   */
  public final void recycle() {
    ioException = null;
    stream = null;
    synchronized (pool) {
      pool.offer(this);
    }
  }
}
