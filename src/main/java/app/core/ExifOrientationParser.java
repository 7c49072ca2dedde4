/*
 * Reads image orientation from EXIF data through the platform ExifInterface and never identifies a
 * type: both getImageType overloads return UNKNOWN.
 */
package app.core;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ExifOrientationParser implements ImageTypeParser {
    public ExifOrientationParser() {
        super();
    }

    @Override
    public final ImageType getImageType(InputStream stream) {
        return ImageType.UNKNOWN;
    }

    @Override
    public final ImageType getImageType(ByteBuffer buffer) {
        return ImageType.UNKNOWN;
    }

    @Override
    public final int getOrientation(InputStream stream, ByteArrayPool pool) throws IOException {
        // A missing tag yields ORIENTATION_NORMAL (1), while a stored 0 is reported as -1.
        int orientation = new ExifInterface(stream).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
        if(orientation == 0) {
            return -1;
        }

        return orientation;
    }
}
