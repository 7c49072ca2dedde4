package app.core;

import java.util.Comparator;

/**
 * The sort orders of a magazine section's list: 0 featured (premium level, high first, then the
 * section's own order), 1 newest (latest start first), 2 soonest (earliest end first; no end
 * last), 3 and 4 price high/low (the item's value in a range filter; items without one last).
 * Ties keep the section's own order.
 */
final class FilterComparator implements Comparator<MagazineIssue> {
    private MagazineSection section;
    private int order;

    FilterComparator(MagazineSection section, int order) {
        this.section = section;
        this.order = order;
    }

    @Override
    public final int compare(MagazineIssue left, MagazineIssue right) {
        int result = 0;
        switch (order) {
            case 0:
                result = Integer.compare(right.sortOrder, left.sortOrder);
                break;
            case 1:
                result = Long.compare(right.validFrom, left.validFrom);
                break;
            case 2:
                result = Long.compare(endOf(left), endOf(right));
                break;
            case 3:
            case 4:
                Double a = priceOf(left), b = priceOf(right);
                if (a == null || b == null) {
                    result = a == null ? (b == null ? 0 : 1) : -1;
                } else {
                    result = order == 3 ? Double.compare(b, a) : Double.compare(a, b);
                }
                break;
        }
        return result != 0 ? result : Integer.compare(left.pageCount, right.pageCount);
    }

    private static long endOf(MagazineIssue item) {
        return item.validUntil > 1000 ? item.validUntil : Long.MAX_VALUE;
    }

    private Double priceOf(MagazineIssue item) {
        for (Integer tagId : item.tagIds) {
            FilterOption option = section.filterOptions.get(tagId);
            if (option != null && "range".equals(option.group.displayType)) {
                try {
                    return Double.parseDouble(option.value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }
}
