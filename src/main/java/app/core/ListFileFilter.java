/*
 * Accepts only file names ending in .list, case-sensitively, in any directory.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class ListFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        if (filename.endsWith(".list")) {
            return true;
        }
        return false;
    }
}
