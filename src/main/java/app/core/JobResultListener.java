/*
 * Callback that receives a TransportContext with an int result.
 */
package app.core;

public interface JobResultListener {
    void onJobResult(TransportContext transportContext, int i);
}
