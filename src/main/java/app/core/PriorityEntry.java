/*
 * Orders entries by rank, highest first, then by key, lowest first. Rank 5 sorts before rank 2
 * because 2 - 5 is negative. Equal ranks compare keys, so keys must be non-null.
 */
package app.core;

public final class PriorityEntry implements Comparable {
    public Integer key;
    private int rank;
    private int position;

    public PriorityEntry(Integer key, int rank, int position) {
        this.key = key;
        this.rank = rank;
        this.position = position;
    }

    @Override
    public final int compareTo(Object other) {
        if (this.rank != ((PriorityEntry) other).rank) {
            return ((PriorityEntry) other).rank - this.rank;
        }
        return this.key.intValue() - ((PriorityEntry) other).key.intValue();
    }
}
