/*
 * Accepts only directories whose name starts with "INSTALL-"; a plain file of that name is
 * rejected.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

final class InstallDirFilter implements FileFilter {

    private ContactDatabase database;

    InstallDirFilter(ContactDatabase contactDatabase) {
        this.database = contactDatabase;
    }

    public final boolean accept(File file) {
        return file.isDirectory() && file.getName().startsWith("INSTALL-");
    }
}
