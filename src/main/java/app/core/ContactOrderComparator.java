package app.core;

import java.util.Comparator;

/**
 * Orders a listing's link slots for display: slots that link something (index 0 or more) come
 * first, grouped by the name of their link type, and within a type by the title of the linked
 * listing. Empty slots go last.
 */
final class ContactOrderComparator implements Comparator<ChunkIndex.IndexRef> {
    private final ContactFile file;

    ContactOrderComparator(ContactFile file) {
        this.file = file;
    }

    @Override
    public final int compare(ChunkIndex.IndexRef a, ChunkIndex.IndexRef b) {
        boolean emptyA = a.index < 0 || a.entry == null;
        boolean emptyB = b.index < 0 || b.entry == null;
        if (emptyA || emptyB) return Boolean.compare(emptyA, emptyB);
        String nameA = a.entry.name == null ? "" : a.entry.name;
        String nameB = b.entry.name == null ? "" : b.entry.name;
        int byName = nameA.compareTo(nameB);
        if (byName != 0) return byName;
        return title(a).compareToIgnoreCase(title(b));
    }

    private String title(ChunkIndex.IndexRef ref) {
        // Rows of this location (states 0 and 1) sort by title; listing ids keep their number.
        if (ref.entry.state > 1) return String.format("%010d", ref.index);
        LookupResult row = file.readRecord(ref.index, null);
        return row == null ? "" : file.readEmail(row).toString();
    }
}
