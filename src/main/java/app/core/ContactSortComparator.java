/*
 * Orders AppUpdateInfo items with nulls last and available items before unavailable ones.
 * Available items are ranked by where their name first appears in the saved "ListOrder" preference
 * string, and remaining ties go to label order.
 */
package app.core;

import android.content.Context;

import java.util.Comparator;

public final class ContactSortComparator implements Comparator {
    private String listOrder;

    public ContactSortComparator(Context context) {
        // The preference is read once, so this instance does not see later changes; with the empty
        // default every indexOf below returns -1.
        this.listOrder = context.getSharedPreferences("ContactsDBControllerPref", 0).getString("ListOrder", "");
    }

    public final int compare(Object obj, Object obj2) {
        AppUpdateInfo a = (AppUpdateInfo) obj;
        AppUpdateInfo b = (AppUpdateInfo) obj2;
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        if (a.available != b.available) {
            return a.available ? -1 : 1;
        } else {
            String aLabel = a.label;
            String bLabel = b.label;
            if (a.available && b.available) {
                // Masking turns indexOf's -1 for a missing name into Integer.MAX_VALUE, so
                // unlisted names sort after listed ones; e.g. with "b,a", name "a" gives 2 and an
                // unlisted name gives 2147483647. Both values are non-negative, so the subtraction
                // below cannot overflow.
                int indexA = this.listOrder.indexOf(a.name) & Integer.MAX_VALUE;
                int indexB = this.listOrder.indexOf(b.name) & Integer.MAX_VALUE;
                if (indexA != indexB) {
                    return indexA - indexB;
                }
            }
            // Unavailable pairs and available pairs at the same position fall back to comparing
            // labels.
            return aLabel.compareTo(bLabel);
        }
    }
}
