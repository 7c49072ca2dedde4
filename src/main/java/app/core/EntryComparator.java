/*
 * Orders FilterGroup entries by ascending order value and falls back to comparing titles when the
 * orders tie.
 */
package app.core;

import java.util.Comparator;

final class EntryComparator implements Comparator {
    private MagazineIssue owner;
    EntryComparator(MagazineIssue owner) {
        this.owner = owner;
    }
    @Override
    public final int compare(Object l, Object r) {
        FilterAdapter.FilterGroup left = (FilterAdapter.FilterGroup)l;
        FilterAdapter.FilterGroup right = (FilterAdapter.FilterGroup)r;
        // With orders 2 and 5 this gives -3, so the left entry sorts first. Equal orders give 0
        // and defer to the title.
        int val = left.order - right.order;
        return val == 0 ? left.title.compareTo(right.title) : val;
    }
}
