package app.core;

import java.io.FileNotFoundException;

import javax.annotation.Nullable;

/**
 * Data that can be opened as a {@link ContentStream} and written to a
 * {@link DataSink}. {@link #length()} returns -1 unless overridden.
 */
public abstract class BinarySource {

  /**
   * Returns a {@link ContentStream} for this source, or {@code null}.
   */
  @Nullable public abstract ContentStream openStream();
  
  /**
   * Writes this source's bytes to {@code sink}.
   */
  public abstract void writeTo(DataSink sink) throws FileNotFoundException;
  /**
   * Callers must handle -1 from subclasses that do not override this to report a size.
   */
  public long length() throws FileNotFoundException {
    return -1;
  }

}
