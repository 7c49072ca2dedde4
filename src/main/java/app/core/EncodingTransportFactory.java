/*
 * Creates EventTransport dispatchers for a fixed set of encodings, and every transport it makes
 * shares one TransportEvent2 and one MessageTransformer.
 */
package app.core;

import java.util.Set;

public final class EncodingTransportFactory implements TransportFactory {
  private final Set<Encoding> supportedEncodings;
  private final TransportEvent2 transportContext;
  private final MessageTransformer transformer;

  EncodingTransportFactory(Set<Encoding> result, TransportEvent2 transportContext, MessageTransformer transformer) {
    this.supportedEncodings = result;
    this.transportContext = transportContext;
    this.transformer = transformer;
  }

  @Override
  public final <T> RequestDispatcher<T> getTransport(String name, Class<T> payloadClass, Encoding encoding, Transformer<T, byte[]> transformer) {
    // Both the per-payload transformer argument and the shared transformer field are passed on. An
    // encoding outside the set throws IllegalArgumentException naming the supported encodings.
    if (supportedEncodings.contains(encoding)) {
      return new EventTransport<T>(transportContext, name, encoding, transformer, this.transformer);
    } else {
      throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, supportedEncodings));
    }
  }
}
