/*
 * IOException carrying the ErrorCode of a reset stream, kept both in a public field and in the
 * message.
 */
package app.core;

import java.io.IOException;

/**
 * Thrown when a stream was reset.
 */
public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
