package app.core;

import java.util.Comparator;

/**
 * Orders the automatic updates: the location in use first, then the others as the manager lists
 * them (stored ListOrder, then label).
 */
final class UpdateEntryComparator implements Comparator {
    private String currentName;
    private ContactSortComparator listOrder;

    UpdateEntryComparator(UpdateCheckTask task) {
        this.currentName = DatabaseCache.getInstance2(task.context).getDbName();
        this.listOrder = new ContactSortComparator(task.context);
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        boolean current = currentName != null && currentName.equals(((AppUpdateInfo) obj).name);
        boolean current2 = currentName != null && currentName.equals(((AppUpdateInfo) obj2).name);
        if (current != current2) {
            return current ? -1 : 1;
        }
        return this.listOrder.compare(obj, obj2);
    }
}
