/*
 * Stream-reset listener that, when a stream matches the REFUSED_STREAM error code, writes a stream
 * reset with that code for the stream's id through its connection's writer.
 */
package app.core;

final class RefusedStreamHandler extends ExecutionContext.Listener {
  @Override
  public final void onStreamReset(Http2Stream newStream) {
    ErrorCode errorCode = ErrorCode.REFUSED_STREAM;
    if (newStream.matchesError(errorCode)) {
      ExecutionContext executionContext = newStream.connection;
      int streamID = newStream.id;
      executionContext.writer.rstStream(streamID, errorCode);
    }
  }
}
