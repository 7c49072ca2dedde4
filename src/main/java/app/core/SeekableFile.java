package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only random access to one file of a location's database. Callers that seek and then read
 * lock on the instance, since both share one file position.
 */
public final class SeekableFile extends RandomAccessFile {

    public SeekableFile(File file) throws IOException {
        super(file, "r");
    }
}
