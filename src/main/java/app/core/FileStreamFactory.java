/*
 * StreamOpener for FileDataLoader that opens a File as a FileInputStream and reports InputStream
 * as its type. close casts its argument to InputStream, so it accepts only the streams that open
 * returned.
 */
package app.core;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class FileStreamFactory implements FileDataLoader.StreamOpener {
    @Override
    public final Closeable open(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public final void close(Closeable closeable) throws IOException {
        ((InputStream)closeable).close();
    }

    @Override
    public final Class<InputStream> getType() {
        return InputStream.class;
    }
}
