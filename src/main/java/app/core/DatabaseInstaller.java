package app.core;

import android.Manifest;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs location databases into files/data. A ".list" file is a ZIP of one location's TTII.dat
 * files. It is unpacked into files/data/INSTALL-&lt;name&gt;, checked by opening its header, then
 * moved to files/data/&lt;name&gt;. An INSTALL- directory that could not be moved is finished at the
 * next start (FileDeleter.deleteDirectory).
 */
public final class DatabaseInstaller {

    private DatabaseInstaller() {
    }

    public static final class FileDeleter {

        private FileDeleter() {
        }

        /**
         * Installs the list file at source (file: or content: Uri) as location name, or, when name
         * is null, under the name in its header. Throws on an unreadable, empty or broken file, so
         * returning means the location is installed.
         */
        public static void install(Context context, Uri source, String parentDir, String name) throws Exception {
            File dataDir = new File(parentDir);
            dataDir.mkdirs();
            File installDir = new File(dataDir, "INSTALL-" + (name != null ? name : "IMPORT-" + System.currentTimeMillis()));
            delete(installDir);
            try {
                InputStream in = context.getContentResolver().openInputStream(source);
                if (in == null) {
                    throw new IOException("Cannot open " + source);
                }
                int count = 0;
                ZipInputStream zip = new ZipInputStream(in);
                try {
                    installDir.mkdirs();
                    byte[] buffer = new byte[8192];
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        if (entry.isDirectory()) {
                            continue;
                        }
                        // Only the file name is kept, so the files land flat in the directory.
                        OutputStream out = new FileOutputStream(new File(installDir, new File(entry.getName()).getName()));
                        try {
                            for (int n = zip.read(buffer); n != -1; n = zip.read(buffer)) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                        count++;
                    }
                } catch (java.io.EOFException e) {
                    // The downloader reports the message, so a list that ends early needs one.
                    throw new IOException("The list file ends early", e);
                } finally {
                    zip.close();
                }
                if (count == 0) {
                    throw new IOException("Not a location list file");
                }
                // The header must open; its name is used when none was given.
                ContactFile db = new ContactFile(context, installDir);
                if (name == null) {
                    name = db.dbName;
                }
                if (name == null || !name.startsWith("L") || name.contains("/")) {
                    throw new IOException("Invalid location name: " + name);
                }
                if (!installDir.getName().equals("INSTALL-" + name)) {
                    File named = new File(dataDir, "INSTALL-" + name);
                    delete(named);
                    if (!installDir.renameTo(named)) {
                        throw new IOException("Cannot rename " + installDir);
                    }
                    installDir = named;
                }
            } catch (Exception e) {
                delete(installDir);
                throw e;
            }
            activate(installDir, new File(dataDir, name));
            invalidateIndexes(context, dataDir);
        }

        /** After an install: drops the indexes that no longer match and rescans the catalogue. */
        private static void invalidateIndexes(Context context, File dataDir) {
            // The listing index no longer matches; ListingIndex rebuilds a missing one on its next
            // load (the manager also restarts MainActivity with force_create_index).
            new File(dataDir, "lid_index.txt").delete();
            // So is the caller ID index, which CacheIndex likewise rebuilds when it is missing.
            new File(dataDir, "L000000.dat").delete();
            // The cached catalogue is rescanned so the new location shows without a restart.
            DatabaseCache.getInstance2(context).reloadStore();
        }

        /**
         * Finishes the installs left in INSTALL- directories of dataDir; one whose header does not
         * open is removed. Returns true if a location was installed.
         */
        public static boolean deleteDirectory(Context context, String dataDir) {
            boolean installed = false;
            File[] pending = new File(dataDir).listFiles(new InstallDirFilter(null));
            if (pending != null) {
                for (File installDir : pending) {
                    try {
                        new ContactFile(context, installDir);
                        activate(installDir, new File(dataDir, installDir.getName().substring("INSTALL-".length())));
                        installed = true;
                    } catch (Exception e) {
                        Logger2.warn("DatabaseInstaller", "Removing " + installDir.getName() + ": " + e.getMessage());
                        delete(installDir);
                    }
                }
            }
            if (installed) {
                invalidateIndexes(context, new File(dataDir));
            }
            return installed;
        }

        /**
         * Removes the TEMP- download files left in dataDir by downloads that did not finish.
         */
        public static void delete(Context context, String dataDir) {
            File[] temps = new File(dataDir).listFiles(new TempFileFilter());
            if (temps != null) {
                for (File temp : temps) {
                    temp.delete();
                }
            }
        }

        /**
         * Deletes a file, or a directory with everything in it. Returns true if nothing is left.
         */
        public static boolean delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            return file.delete() || !file.exists();
        }

        private static void activate(File installDir, File target) throws IOException {
            delete(target);
            if (!installDir.renameTo(target)) {
                throw new IOException("Cannot move " + installDir + " to " + target);
            }
        }
    }

    static final class TempFileFilter implements FileFilter {
        @Override
        public final boolean accept(File file) {
            return file.isFile() && file.getName().startsWith("TEMP-") && file.getName().endsWith(".TEMP");
        }
    }

    public static final class FileNames {

        private FileNames() {
        }

        /**
         * The single file under files/data that older versions kept a location in, named from its
         * lower-case label.
         */
        public static String toFileName(String label) {
            return label.replaceAll("[^a-z0-9]+", "_") + ".db";
        }
    }

    public static final class Prompt {

        private Prompt() {
        }

        /**
         * Asks for the contacts permissions with requestCode. The activity goes on from
         * onRequestPermissionsResult (MainActivity 9 and 10: the contact sync; GoogleSignInActivity
         * 11: the sign-in result), which Android calls at once when they are already granted.
         */
        public static void show(android.app.Activity activity, int requestCode) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, requestCode);
        }
    }

    /**
     * The address of a listing as text. Its street line joins the address parts in the order of
     * the address index (house 4600, street 4100, 4300, 4200), or is the free address text (2500)
     * when they are empty; the place line is "city, state zip". Style 5: the street line only;
     * 1 and 2 (list rows): street line, ", " and city; 0 (sharing, the phone's contacts) and 4
     * (maps): street line and place line on two lines, and 4 adds the country as a third.
     */
    public static final class ItemStrings {

        private ItemStrings() {
        }

        public static String format(ContactHolder contact, int style) {
            StringBuilder street = new StringBuilder();
            for (CString part : new CString[]{contact.middleName, contact.prefixTitle, contact.extraNumber, contact.suffix}) {
                if (part != null && part.computeLength() > 0) street.append(street.length() > 0 ? " " : "").append(part);
            }
            if (street.length() == 0 && contact.address != null) street.append(contact.address);
            String city = contact.homePhone == null ? "" : contact.homePhone.toString();
            if (style == 5) return street.toString();
            if (style == 1 || style == 2) return join(street.toString(), ", ", city);
            String zip = join(contact.workPhone == null ? "" : contact.workPhone.toString(), " ", contact.fax == null ? "" : contact.fax.toString());
            String text = join(street.toString(), "\n", join(city, ", ", zip));
            return style == 4 ? join(text, "\n", contact.country == null ? "" : contact.country.toString()) : text;
        }

        public static String formatAddress(ContactHolder contact, int style) {
            return format(contact, style);
        }

        private static String join(String a, String separator, String b) {
            return a.isEmpty() ? b : b.isEmpty() ? a : a + separator + b;
        }
    }
    /**
     * Orders the main list's search results (positions in the sorted set). Sort type 1 puts the
     * listings whose title is nearest to the query first (Damerau-Levenshtein distance, ties keep
     * their order); 0, 2 and the address search (99) keep the order found. The category rows
     * appended after the results (those in the displayed groups' lists) stay at the end.
     */
    public static final class Sorter {

        private Sorter() {
        }

        public static ArrayList<Integer> sortMatches(ArrayList<Integer> results, ContactsSortable database, CString query,
                                                     int sortType, ArrayList<List<Integer>> groupLists) {
            ArrayList<Integer> sorted = new ArrayList<>(results);
            if (sortType != 1 || query == null) {
                return sorted;
            }
            int found = sorted.size();
            while (found > 0 && inGroups(sorted.get(found - 1), groupLists)) {
                found--;
            }
            final String target = query.toString().toLowerCase();
            final HashMap<Integer, Integer> distances = new HashMap<>();
            for (int i = 0; i < found; i++) {
                int position = sorted.get(i);
                ContactHolder contact = database.getContact(position);
                String title = contact != null && contact.title != null ? contact.title.toString().toLowerCase() : "";
                distances.put(position, distance(target, title));
            }
            Collections.sort(sorted.subList(0, found), new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Integer.compare(distances.get(a), distances.get(b));
                }
            });
            return sorted;
        }

        private static boolean inGroups(Integer position, ArrayList<List<Integer>> groupLists) {
            if (groupLists == null) return false;
            for (List<Integer> list : groupLists) {
                if (list.contains(position)) return true;
            }
            return false;
        }

        /** Edits (insert, delete, substitute, swap of neighbours) turning a into b. */
        static int distance(String a, String b) {
            int[][] d = new int[a.length() + 1][b.length() + 1];
            for (int i = 0; i <= a.length(); i++) d[i][0] = i;
            for (int j = 0; j <= b.length(); j++) d[0][j] = j;
            for (int i = 1; i <= a.length(); i++) {
                for (int j = 1; j <= b.length(); j++) {
                    int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                    d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                    if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                        d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                    }
                }
            }
            return d[a.length()][b.length()];
        }
    }
}
