/*
 * Keeps one user's view of a contact database: which database is open, the sort order, the filter
 * and the category, plus an array of row numbers in display order. The constructor opens the
 * database, either fresh or by name from a saved Bundle. It sizes the working arrays to
 * db.dbVersion and then calls applySort with force so sortedIndices and count exist before any
 * lookup. applySort picks a sort index and may narrow it, either by a per-row filter value or by
 * one category range from the header. getContact, getRow and mapPosition then convert between list
 * positions and database rows, and saveState writes the same four keys the constructor reads back.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ContactsSortable {
    public ContactFile db;
    /**
     * Number of valid leading entries in sortedIndices; after filtering it can be smaller than the
     * array's length.
     */
    public int count;
    public int sortOrder;
    /**
     * Points either at an index array shared on the database or, after filtering, at sortedRows.
     */
    public int[] sortedIndices;
    /**
     * Scratch buffer of dbVersion slots reused by every filtered applySort, so a later call
     * overwrites rows that sortedIndices still points at.
     */
    private int[] sortedRows;
    public int currentFilter;
    /**
     * Inverse of sortedRows: maps a row to its filtered position, with -1 for rows left out; it is
     * only refreshed when a filter other than 16 is applied.
     */
    private int[] positionMap;
    private int currentYellowPagesCategory;

    /**
     * With no saved state the defaults are sort order 0, filter 16 and category 0; otherwise each
     * value is restored, and a missing key falls back to the field's current value, which is still
     * 0.
     */
    public ContactsSortable(Context context, Bundle state) throws IOException {
        DatabaseCache cache = DatabaseCache.getInstance2(context);
        if(state == null) {
            this.db = cache.ensureCurrentDb();
            this.sortOrder = 0;
            this.currentFilter = 16;
            this.currentYellowPagesCategory = 0;
        }
        else {
            this.db = cache.selectDbByName(state.getString("ContactsDBSortable_dbName"));
            this.sortOrder = state.getInt("ContactsDBSortable_sortOrder", this.sortOrder);
            this.currentFilter = state.getInt("ContactsDBSortable_currentFilter", this.currentFilter);
            this.currentYellowPagesCategory = state.getInt("ContactsDBSortable_currentYellowPagesCategory", this.currentYellowPagesCategory);
        }

        this.db.open(context);
        // dbVersion is used as the row count here, so every row number written into positionMap
        // must be below it.
        this.sortedRows = new int[this.db.dbVersion];
        this.positionMap = new int[this.db.dbVersion];
        // force bypasses the "nothing changed" check in applySort, which would otherwise return
        // early while sortedIndices is still null.
        this.applySort(this.sortOrder, this.currentFilter, this.currentYellowPagesCategory, true);
    }

    public final void saveState(Bundle state) {
        state.putString("ContactsDBSortable_dbName", this.db.dbName);
        state.putInt("ContactsDBSortable_sortOrder", this.sortOrder);
        state.putInt("ContactsDBSortable_currentFilter", this.currentFilter);
        state.putInt("ContactsDBSortable_currentYellowPagesCategory", this.currentYellowPagesCategory);
    }

    public final void reapplySort() {
        // Keeps the sort order but drops the filter and category; nothing is rebuilt if that is
        // already the state.
        this.applySort(this.sortOrder, 16, 0, false);
    }

    public final void resetFilter() {
        // Filter 15 with category 0 lists every header entry, in header order.
        this.applySort(0, 15, 0, false);
    }

    public final void applySort(int sortOrder, int displayOrder, int categoryId, boolean force) {
        int displayOrder_;
        int sortOrder_;
        // Any nonzero category overrides the arguments: sort order becomes 0 and filter 15, so a
        // call (3, 16, 7) behaves like (0, 15, 7).
        if(categoryId != 0) {
            displayOrder_ = 15;
            sortOrder_ = 0;
        }
        else {
            sortOrder_ = sortOrder;
            displayOrder_ = displayOrder;
        }

        // Folds the order into 0..4, e.g. 7 becomes 2; a negative value stays negative (-1 % 5 is
        // -1) and falls through to the identity order below.
        sortOrder = sortOrder_ % 5;
        // currentFilter is compared before it is updated at the end of the sort step, so this sees
        // the previous call's filter.
        if(!force && (this.sortOrder == sortOrder) && (this.currentFilter == displayOrder_) && (this.currentYellowPagesCategory == categoryId)) {
            return;
        }

        this.currentYellowPagesCategory = categoryId;
        this.sortOrder = sortOrder;
        // Sort indices are loaded lazily and kept on the database
        if(this.sortOrder == 1) {
            ContactFile file = this.db;
            if(file.nameOrder == null) {
                file.nameOrder = IntArrays.decode(ContactFile.readIndex(file.indexSource, 18, 0));
            }
            this.sortedIndices = file.nameOrder;
            this.count = this.sortedIndices.length;
        }
        else if(this.sortOrder == 2) {
            ContactFile file = this.db;
            if(file.sortKeyOrder == null) {
                file.sortKeyOrder = IntArrays.decode(ContactFile.readIndex(file.indexSource, 22, 0));
            }
            this.sortedIndices = file.sortKeyOrder;
            this.count = this.sortedIndices.length;
        }
        else if(this.sortOrder == 3) {
            ContactFile file = this.db;
            if(file.phoneOrder == null) {
                file.phoneOrder = IntArrays.decode(ContactFile.readIndex(file.indexSource, 20, 0));
            }
            this.sortedIndices = file.phoneOrder;
            this.count = this.sortedIndices.length;
        }
        else if(this.sortOrder == 4) {
            ContactFile file = this.db;
            if(file.groupOrder == null) {
                file.groupOrder = IntArrays.decode(ContactFile.readIndex(file.indexSource, 27, 0));
            }
            this.sortedIndices = file.groupOrder;
            this.count = this.sortedIndices.length;
        }
        else {
            // Order 0, and any value not matched above, uses the database's identity ids.
            this.sortedIndices = this.db.getIdentityIds();
            this.count = this.sortedIndices.length;
        }

        this.currentFilter = displayOrder_;
        // 16 means no filter
        if(this.currentFilter == 16) {
            // Unfiltered, sortedIndices stays aliased to the database's array and positionMap is
            // left as the last filter wrote it.
            return;
        }

        // Clears the inverse map so rows excluded by the new filter report -1 from mapPosition.
        Arrays.fill(this.positionMap, -1);
        // Header entries are stored as pairs: the category at index 2i and the row at 2i+1, and
        // header.count gives the number of pairs.
        if(this.currentFilter == 15) {
            HeaderReader header = this.db.getHeader();
            int high = header.count - 1;
            int low = 0;
            int diff = -1;
            if(this.currentYellowPagesCategory == 0) {
                // Every header row is copied only if all of them fit in sortedRows; otherwise the
                // list is empty.
                if((high < this.sortedRows.length) && (header.entries.length > 1)) {
                    int filled = 0;
                    for(int i = 0; i <= high; ++i) {
                        this.sortedRows[i] = header.entries[(i << 1) | 1];
                        this.positionMap[header.entries[(i << 1) | 1]] = i;
                        ++filled;
                    }

                    this.count = filled;
                }
                else {
                    this.count = 0;
                }
            }
            else {
                int mid;
                // Binary search over the header's (category, row) pairs
                while(true) {
                    // mid is computed before the bounds check, so a loop that ends through low >
                    // high leaves diff at its last nonzero comparison and the result is empty.
                    mid = (high - low) / 2 + low;
                    if(low > high) {
                        break;
                    }

                    diff = header.entries[mid << 1] - this.currentYellowPagesCategory;
                    if(diff == 0) {
                        break;
                    }

                    if(diff < 0) {
                        low = mid + 1;
                        continue;
                    }

                    // A match cannot lie below index 0, so the search stops here with diff still
                    // nonzero.
                    if(mid <= 0) {
                        break;
                    }

                    high = mid - 1;
                }

                // The search lands on any matching pair, so it widens to the first and last pair
                // with the category; this needs the entries sorted by category. Example:
                // categories [2,5,5,5,9] searching 5 gives mid 2, first 1, last 3, count 3.
                if(diff == 0) {
                    int first = mid;
                    int total = header.count;
                    while((first > 0) && (header.entries[(first - 1) << 1] == this.currentYellowPagesCategory)) {
                        --first;
                    }

                    while((mid < total - 1) && (header.entries[(mid + 1) << 1] == this.currentYellowPagesCategory)) {
                        ++mid;
                    }

                    this.count = mid - first + 1;
                    for(int i = first; i <= mid; ++i) {
                        this.sortedRows[i - first] = header.entries[(i << 1) | 1];
                        this.positionMap[header.entries[(i << 1) | 1]] = i - first;
                    }
                }
                else {
                    this.count = 0;
                }
            }
        }
        else {
            // Any other filter keeps rows from the current sort order whose table value has its
            // top six bits (>>> 26) equal to the filter, so the sort order is preserved; rows
            // outside 0..dbVersion-1 compare against 0.
            int filled = 0;
            for(int i = 0; i < this.count; ++i) {
                int filter = this.currentFilter;
                ContactFile file = this.db;
                int row = this.sortedIndices[i];
                if(filter == ((row >= 0) && (row < file.dbVersion) ? file.recordStore.table[row] >>> 26 : 0)) {
                    this.sortedRows[filled] = this.sortedIndices[i];
                    this.positionMap[this.sortedIndices[i]] = filled;
                    ++filled;
                }
            }

            this.count = filled;
        }

        // From here the view reads sortedRows, whose first count entries are valid.
        this.sortedIndices = this.sortedRows;
    }

    public final ContactHolder getContact(int position) {
        ContactHolder contact = null;
        if(position >= 0 && position < this.count) {
            // Positions within count are translated through the sort order; any other position is
            // kept unchanged and treated as a row number.
            position = position < this.sortedIndices.length && position >= 0 ? this.sortedIndices[position] : -1;
        }

        // Returns null unless the resulting row lies in 0..dbVersion-1.
        return position >= 0 && position < this.db.dbVersion ? this.db.buildContact(position) : contact;
    }

    /**
     * Given a row, returns its list position: from positionMap when filtered, which gives -1 for
     * absent rows, otherwise from a per-order position array loaded lazily like the sort arrays.
     * The row must be a valid index into those arrays.
     */
    public final int mapPosition(int position) {
        if(this.currentFilter != 16) {
            return this.positionMap[position];
        }

        if(this.sortOrder == 1) {
            ContactFile file = this.db;
            if(file.nameOrderPositions == null) {
                file.nameOrderPositions = IntArrays.decode(ContactFile.readIndex(file.indexSource, 19, 0));
            }
            return file.nameOrderPositions[position];
        }

        if(this.sortOrder == 2) {
            ContactFile file = this.db;
            if(file.sortKeyOrderPositions == null) {
                file.sortKeyOrderPositions = IntArrays.decode(ContactFile.readIndex(file.indexSource, 23, 0));
            }
            return file.sortKeyOrderPositions[position];
        }

        if(this.sortOrder == 3) {
            ContactFile file = this.db;
            if(file.phoneOrderPositions == null) {
                file.phoneOrderPositions = IntArrays.decode(ContactFile.readIndex(file.indexSource, 21, 0));
            }
            return file.phoneOrderPositions[position];
        }

        if(this.sortOrder == 4) {
            ContactFile file = this.db;
            if(file.groupOrderPositions == null) {
                file.groupOrderPositions = IntArrays.decode(ContactFile.readIndex(file.indexSource, 28, 0));
            }
            return file.groupOrderPositions[position];
        }

        // Order 0 is the identity, so a row's position equals the row.
        return position;
    }

    public final LookupResult getRow(int position, LookupResult result, boolean raw) {
        if(this.db == null) {
            return null;
        }

        // raw skips translation, and positions at or past count are also passed through as row
        // numbers.
        if((position < this.count) && !raw) {
            position = position < this.sortedIndices.length && position >= 0 ? this.sortedIndices[position] : -1;
        }

        return this.db.readRecord(position, result);
    }

    /**
     * Returns the row value of every header pair whose category matches, in header order, using
     * the same search and widening as the category branch of applySort; the list is empty when
     * nothing matches.
     */
    public final ArrayList<Integer> findPositions(int category) {
        ArrayList<Integer> positions = new ArrayList<>();
        HeaderReader header = this.db.getHeader();
        int high = header.count - 1;
        int low = 0;
        int diff = -1;
        int mid;
        // Binary search over the header's (category, row) pairs
        while(true) {
            mid = (high - low) / 2 + low;
            if(low > high) {
                break;
            }

            diff = header.entries[mid << 1] - category;
            if(diff == 0) {
                break;
            }

            if(diff < 0) {
                low = mid + 1;
                continue;
            }

            if(mid <= 0) {
                break;
            }

            high = mid - 1;
        }

        if(diff == 0) {
            int first = mid;
            int total = header.count;
            while((first > 0) && (header.entries[(first - 1) << 1] == category)) {
                --first;
            }

            while((mid < total - 1) && (header.entries[(mid + 1) << 1] == category)) {
                ++mid;
            }

            while(first <= mid) {
                positions.add(Integer.valueOf(header.entries[(first << 1) | 1]));
                ++first;
            }
        }

        return positions;
    }

    @Override
    public final String toString() {
        String text = (this.db == null ? "null db--user may have left screen" : this.db.toString()) + " : Sortable";
        return text;
    }
}
