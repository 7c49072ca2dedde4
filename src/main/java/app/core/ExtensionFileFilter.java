package app.core;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public final class ExtensionFileFilter implements FileFilter {
    private final String[] extensions;
    private StorageLocations options;

    public ExtensionFileFilter(StorageLocations options) {
        // The entries of options.excludedDirs are used here as accepted name suffixes.
        if (options.excludedDirs != null) {
            extensions = options.excludedDirs;
        } else {
            // The single "" suffix matches every name, because endsWith("") is always true.
            extensions = new String[]{""};
        }

        this.options = options;
    }

    /**
     * Checks if a File Object is a readable directory OR has a name ending in one of the extensions
     *
     * @param file represents a file
     * @return true if readable directory or matching name, false otherwise
     */
    @Override
    public final boolean accept(File file) {
        // Unreadable directories fall through to the name check.
        if (file.isDirectory() && file.canRead()) {
            return true;
        }

        // Lowercased in the default locale, so suffixes must be lowercase to match, and results
        // can differ by locale.
        String fileName = file.getName().toLowerCase(Locale.getDefault());

        // Check the extensions for logical match
        for (String ext : extensions) {
            if (fileName.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }
}
