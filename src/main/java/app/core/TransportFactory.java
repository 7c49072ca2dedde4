/*
 * Supplies a typed RequestDispatcher for a named backend, payload encoding and byte conversion.
 */
package app.core;

public interface TransportFactory {
    <T> RequestDispatcher<T> getTransport(String backendName, Class<T> payloadType, PayloadEncoding payloadEncoding, Transformer<T, byte[]> payloadToBytes);
}
