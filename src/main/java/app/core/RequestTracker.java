/*
 * Tracks requests in two places: a set that holds them weakly and a pending list that holds them
 * strongly. cancelRequest removes a request from both, collapses it if it was found in either, and
 * can expand it again.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class RequestTracker {
    /**
     * Because the set is backed by a WeakHashMap, an entry disappears once nothing else references
     * the request.
     */
    public final Set<Expandable> requests = Collections.newSetFromMap(new WeakHashMap());
    public final ArrayList pendingRequests = new ArrayList();
    public boolean paused;

    public final boolean cancelRequest(Expandable request, boolean alsoRestart) {
        if(request == null) {
            // A null request counts as already cancelled.
            return true;
        } else {
            boolean isRemovedFromRequests = this.requests.remove(request);
            boolean isRemoved = this.pendingRequests.remove(request);
            if(isRemoved || isRemovedFromRequests) {
                request.collapse();
                if(alsoRestart) {
                    request.expand();
                }
            }

            return isRemoved || isRemovedFromRequests;
        }
    }

    @Override
    public final String toString() {
        return super.toString() + "{numRequests=" + this.requests.size() + ", isPaused=" + this.paused + "}";
    }
}
