/*
 * A plain mutable holder of storage settings whose defaults are zero limits, /mnt directories, no
 * exclusions and disabled.
 */
package app.core;

import java.io.File;

public final class StorageLocations {
    public int retryLimit = 0;
    public int timeoutMs = 0;
    public File cacheDir = new File("/mnt");
    public File filesDir = new File("/mnt");
    public File downloadDir = new File("/mnt");
    public String[] excludedDirs = null;
    public boolean enabled = false;
}
