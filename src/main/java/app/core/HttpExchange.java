/*
 * Operations for one HTTP exchange: writing request headers, creating a body sink for a given
 * content length, flushing and finishing the request, reading response headers, opening the
 * response body, and cancelling.
 */
package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public interface HttpExchange {
    void cancel();

    void finishRequest();

    RequestSink createRequestBody(RequestMessage requestMessage, long contentLength);

    ResponseBodyImpl openResponseBody(ConnectionStatus connectionStatus);

    ConnectionStatus.StatusValue readResponseHeaders(boolean expectContinue) throws InterruptedIOException, ProtocolException, StreamResetException;

    void flushRequest();

    void writeRequestHeaders(RequestMessage requestMessage) throws IOException;
}
