/*
 * Lazily created singleton that reports whether the process has room for more open file
 * descriptors. It recounts the entries of /proc/self/fd only on every 50th call and caches the
 * answer in between.
 */
package app.core;

import android.util.Log;

import java.io.File;

final class FileDescriptorGuard {
  private static final File FD_DIR = new File("/proc/self/fd");
  private volatile boolean hasRoom = true;
  private volatile int checkCount;
  private static volatile FileDescriptorGuard instance;

  static FileDescriptorGuard getInstance() {
    if(instance == null){
      synchronized (FileDescriptorGuard.class){
        if( instance == null){
          instance = new FileDescriptorGuard();
        }
      }
    }
    return instance;
  }

  private FileDescriptorGuard() {
  }

  synchronized boolean hasFileDescriptorRoom() {
    int MAX_CHECK_COUNT = 50;
    int MAX_FD_COUNT = 700;

    checkCount++;
    if (checkCount >= MAX_CHECK_COUNT) {
      checkCount = 0;
      // Fewer than 700 entries counts as room, and until the first recount hasRoom stays true.
      hasRoom = FD_DIR.list().length < MAX_FD_COUNT;
      if (!hasRoom) {
        Log.isLoggable("Downsampler", Log.WARN);
      }
    }
    return hasRoom;
  }
}
