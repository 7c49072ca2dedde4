/*
 * Request body backed by a byte array. length reports the size passed to the constructor, and
 * writeTo writes that many bytes of the array through writeRange. openStream returns bmRegion,
 * which nothing here assigns, so it stays null.
 */
package app.core;

import javax.annotation.Nullable;

public final class ByteArrayRequestBody extends BinarySource {
    private InputStreamSource bmRegion = null;
    private byte[] bytes;
    private int offset = 0;
    private int size = 0;

    public ByteArrayRequestBody(int i, byte[] bArr) {
        this.size = i;
        this.bytes = bArr;
    }

    @Override
    @Nullable
    public final InputStreamSource openStream() {
        return this.bmRegion;
    }

    @Override
    public final long length() {
        return (long) this.size;
    }

    @Override
    public final void writeTo(BufferedSink bufferedSink) {
        bufferedSink.writeRange(this.bytes, this.size);
    }
}
