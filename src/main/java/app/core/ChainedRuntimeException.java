/*
 * Unchecked exception that keeps both a message and the underlying cause.
 */
package app.core;

public final class ChainedRuntimeException extends RuntimeException {

  public ChainedRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
