/*
 * Maps a file name to a path inside a "cache" subfolder of the app files directory, resolved once
 * and reused; no directory is created.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class FileCache {

    private static File cacheDir = null;

    public static File cacheFile(Context context, String fileName) {

        if (cacheDir == null) {

            File d = context.getFilesDir();
            cacheDir = new File(d, "cache");
        }

        return new File(cacheDir, fileName);
    }
}
