package app.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The catalogue of installed locations: one entry per directory files/data/L* whose header opens
 * as a ContactFile. Entries are sorted like the manager's list (stored ListOrder, then label).
 * A directory that does not open is left out, so entries never hold null and are never null.
 */
public final class ContactDatabase {
    public AppUpdateInfo[] entries;
    public String listOrder;

    public ContactDatabase(Context context) {
        reload(context);
    }

    /**
     * Scans files/data again, so that an install or removal shows to every holder of this
     * catalogue.
     */
    public final void reload(Context context) {
        listOrder = readListOrder(context);
        ArrayList<AppUpdateInfo> found = new ArrayList<>();
        File[] dirs = new File(context.getFilesDir().getAbsolutePath() + "/data").listFiles(new LDirectoryFilter());
        if (dirs != null) {
            for (File dir : dirs) {
                try {
                    ContactFile db = new ContactFile(context, dir);
                    AppUpdateInfo entry = new AppUpdateInfo();
                    entry.name = dir.getName();
                    entry.label = db.dbLabel != null ? db.dbLabel : entry.name;
                    entry.extra = db;
                    entry.available = true;
                    entry.draggable = true;
                    // The header's version and edition year, compared with the server's VERSION
                    // and YEAR by the manager.
                    entry.installedCode = db.dbHeader.installedVersion;
                    entry.supportedVersion = db.dbHeader.revision;
                    entry.latestCode = entry.supportedVersion;
                    entry.totalBytes = FeatureFlags.getLongPref(context, entry.name + "_LastUpdated");
                    found.add(entry);
                } catch (Exception e) {
                    Logger2.warn("ContactDatabase", "Skipping " + dir.getName() + ": " + e.getMessage());
                }
            }
        }
        Collections.sort(found, new ContactSortComparator(context));
        entries = found.toArray(new AppUpdateInfo[0]);
    }

    /**
     * Reads the '|'-enclosed names of the stored order, e.g. "|a|b|"; empty when unset.
     */
    public final String readListOrder(Context context) {
        return context.getSharedPreferences("ContactsDBControllerPref", Context.MODE_PRIVATE).getString("ListOrder", "");
    }

    /**
     * Returns the index of the entry with this name, or -1.
     */
    public final int indexOf(String name) {
        for (int i = 0; name != null && i < entries.length; i++) {
            if (name.equals(entries[i].name)) {
                return i;
            }
        }
        return -1;
    }

    public final AppUpdateInfo getEntry(int index) {
        return index >= 0 && index < entries.length ? entries[index] : null;
    }

    public final String getName(int index) {
        AppUpdateInfo entry = getEntry(index);
        return entry == null ? null : entry.name;
    }

    /**
     * The location's display label (its callers show it as the title, heading and analytics
     * value), or null for an index without an entry.
     */
    public final String getPath(int index) {
        AppUpdateInfo entry = getEntry(index);
        return entry == null ? null : entry.label;
    }

    public final int getVersion(int index) {
        AppUpdateInfo entry = getEntry(index);
        return entry == null ? 0 : entry.installedCode;
    }

    /**
     * The database of the named location, or null when it is not installed.
     */
    public final ContactFile getDatabase(String name) {
        AppUpdateInfo entry = getEntry(indexOf(name));
        return entry == null ? null : entry.extra;
    }

    public static File fileFor(File dbDir, int fileType, int id) {
        return ContactFile.fileFor(dbDir, fileType, id);
    }

    /**
     * The locations as a new, modifiable list: their labels when labels is true (for showing),
     * else their names.
     */
    public final ArrayList<String> getCategories(boolean labels) {
        ArrayList<String> result = new ArrayList<>(entries.length);
        for (AppUpdateInfo entry : entries) {
            result.add(labels ? entry.label : entry.name);
        }
        return result;
    }
}
