/*
 * When run, sends a stream reset with the stored stream id and error code through the connection's
 * writer. An IOException from that write is not propagated; it is handed to
 * StreamConnection.access$3300 together with the same connection.
 */
package app.core;

import java.io.IOException;

final class ExecuteTask extends NamedRunnable
{
  private StreamConnection connection;
  private int streamId;
  private StreamErrorCode errorCode;

  ExecuteTask(StreamConnection paramConnection, String paramString, Object[] paramArrayOfObject, int paramInt, StreamErrorCode paramErrorCode)
  {
    super(paramString, paramArrayOfObject);
    this.connection = paramConnection;
    this.streamId = paramInt;
    this.errorCode = paramErrorCode;
  }

  @Override
  public final void execute()
  {
    try
    {
      this.connection.writer.rstStream(this.streamId, this.errorCode);
      return;
    }
    catch (IOException localIOException)
    {
      StreamConnection.access$3300(this.connection);
    }
  }
}
