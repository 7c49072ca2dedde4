package app.core;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Selects the connection spec used to configure an {@link SSLSocket}.
 *
 * <p>Specs are tried in order; the selector remembers where to continue
 * so that a later attempt can fall back to the next compatible spec.
 */
public final class ConnectionSpecSelector {
  private final List<ConnectionSpec> connectionSpecs;
  private int nextModeIndex = 0;
  boolean isFallbackPossible;
  boolean isFallback;

  public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
    this.connectionSpecs = connectionSpecs;
  }

  /**
   * Configures the supplied {@link SSLSocket} using an appropriate
   * {@link ConnectionSpec}. Returns the chosen {@link ConnectionSpec}, never {@code null}.
   * Throws {@link UnknownServiceException} if none of the remaining specs fit the socket.
   */
  public ConnectionSpec selectConnectionSpec(SSLSocket sslSocket) {
    try {
      ConnectionSpec tlsSpec = null;
      // Scanning resumes at nextModeIndex, so a fallback attempt never retries a spec chosen
      // earlier.
      for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
        ConnectionSpec connectionSpec = connectionSpecs.get(i);
        if (connectionSpec.isCompatible(sslSocket)) {
          tlsSpec = connectionSpec;
          nextModeIndex = i + 1;
          break;
        }
      }

      if (tlsSpec == null) {
        // This is a fatal error for this socket.
        throw new UnknownServiceException("Unable to find acceptable protocols. isFallback="
            + isFallback + ", modes=" + connectionSpecs
            + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
      }

      // This runs after nextModeIndex has advanced, so it only considers specs after the chosen
      // one and tells callers whether another attempt could still fit.
      isFallbackPossible = hasLaterCompatibleSpec(sslSocket);

      // isFallback is used as the caller set it before this call.
      InternalConnectionBridge.instance.applyTlsConfig(tlsSpec, sslSocket, isFallback);

      return tlsSpec;
    } catch (Throwable thrown) {
      // Rethrows the original throwable unwrapped, including the checked UnknownServiceException,
      // although no checked exception is declared.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns true if any spec after the chosen one is compatible with {@code socket}.
   */
  private boolean hasLaterCompatibleSpec(SSLSocket socket) {
    for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
      if (connectionSpecs.get(i).isCompatible(socket)) {
        return true;
      }
    }
    return false;
  }

  /** Rethrows {@code thrown} without declaring its checked type. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so any Throwable passes through; the return type only lets callers
    // write "throw".
    throw (T) thrown;
  }
}
