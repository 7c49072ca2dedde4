/*
 * Pairs a Response with its RequestTracker; the response can be replaced later, but the tracker
 * cannot.
 */
package app.core;

public final class ResponsePair {
    public Response first;
    public final RequestTracker second;
    public ResponsePair(Response response, RequestTracker entry) {
        this.first = response;
        this.second = entry;
    }
}
