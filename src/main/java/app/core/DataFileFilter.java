package app.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the installed location databases in the data directory: the directories whose names
 * start with "L".
 */
public final class DataFileFilter implements FilenameFilter {

    public DataFileFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("L") && new File(dir, name).isDirectory();
    }
}
