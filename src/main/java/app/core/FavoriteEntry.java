package app.core;

/**
 * One row of a favorites group: the listing id and when it was last saved (milliseconds).
 */
public final class FavoriteEntry {
    public final int listingDbId;
    public final long lastUsed;

    public FavoriteEntry(int listingDbId, long lastUsed) {
        this.listingDbId = listingDbId;
        this.lastUsed = lastUsed;
    }
}
