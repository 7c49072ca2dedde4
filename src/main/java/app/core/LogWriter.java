package app.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to the file name in dir. When the file has grown past maxBytes it is
 * started afresh; with keepPrevious true the full old file is first kept as name + ".old".
 */
public final class LogWriter {
    private final File file;
    private final long maxBytes;
    private final boolean keepPrevious;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogWriter(File dir, String name, long maxBytes, Boolean keepPrevious) {
        this.file = new File(dir, name);
        this.maxBytes = maxBytes;
        this.keepPrevious = keepPrevious != null && keepPrevious;
    }

    public synchronized void write(String line) {
        if (file.length() > maxBytes) {
            if (keepPrevious) {
                File old = new File(file.getPath() + ".old");
                old.delete();
                file.renameTo(old);
            } else {
                file.delete();
            }
        }
        Writer out = null;
        try {
            out = new FileWriter(file, true);
            out.write(format.format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            // A log line that cannot be written is dropped.
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
