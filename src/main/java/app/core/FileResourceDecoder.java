/*
 * Image decoder that accepts every source and wraps it, cast to File, in ValueWrapper2, ignoring
 * size and options.
 */
package app.core;

import java.io.File;

public final class FileResourceDecoder implements ImageDecoder {
    @Override
    public final Resource decode(Object source, int width, int height, DecodeOptions options) {
        return new ValueWrapper2((File) source);
    }

    @Override
    public final boolean handles(Object source, DecodeOptions options) {
        return true;
    }
}
