/*
 * Accepts only directories whose names start with an uppercase L; the match is case-sensitive.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

public final class LDirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isDirectory() && file.getName().startsWith("L");
    }
}
