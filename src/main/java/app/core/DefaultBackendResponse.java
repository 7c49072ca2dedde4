/*
 * Immutable value holding a SyncResult.Status and a long, read back through getStatus and
 * getTimestamp; a null status is rejected with NullPointerException. equals accepts any SyncResult
 * whose getStatus is equal and whose getTimestamp matches, and hashCode mixes the same two fields.
 */
package app.core;

public final class DefaultBackendResponse extends SyncResult {
    private final long nextRequestWaitMillis;
    private final SyncResult.Status status;

    public DefaultBackendResponse(SyncResult.Status status, long nextRequestWaitMillis) {
        super();
        if (status == null) {
            throw new NullPointerException("Null status");
        }

        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public final SyncResult.Status getStatus() {
        return this.status;
    }

    @Override
    public final long getTimestamp() {
        return this.nextRequestWaitMillis;
    }

    @Override
    public final String toString() {
        return "BackendResponse{status=" + this.status + ", nextRequestWaitMillis=" + this.nextRequestWaitMillis + "}";
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;

        if (other == this) {
            result = true;
        } else {
            if (!(other instanceof SyncResult)) {
                result = false;
            } else {
                SyncResult response = (SyncResult) other;
                if (!(this.status.equals(response.getStatus())) || this.nextRequestWaitMillis != response.getTimestamp()) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // The status hash is XORed with 1000003 and multiplied by it, then XORed with the long
        // folded to 32 bits: a wait of 5 folds to 5, and one of 2^32 folds to 1.
        return (this.status.hashCode() ^ 1000003) * 1000003 ^ ((int) (this.nextRequestWaitMillis >>> 32L ^ this.nextRequestWaitMillis));
    }
}
