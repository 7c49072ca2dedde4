/*
 * Decodes an InputStream into a bitmap resource through the Downsampler and accepts every source.
 * Each decode wraps the stream in a pooled buffered reader and an ImageReader. It also passes a
 * callback that fixes the stream's mark limit on cleanup. Once a bitmap is ready, the callback
 * puts that bitmap back in the pool and rethrows any IOException the buffered stream recorded.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public final class StreamBitmapDecoder implements Converter {
    private final Downsampler decoder;
    private final ArrayPool arrayPool;

    static final class ExceptionCallback implements Downsampler.Callback {
        private final RecyclableStream stream;
        private final RecyclableBufferedInputStream exceptionTracker;

        ExceptionCallback(RecyclableStream recyclableStream, RecyclableBufferedInputStream recyclableBufferedInputStream) {
            this.stream = recyclableStream;
            this.exceptionTracker = recyclableBufferedInputStream;
        }

        @Override
        public final void onCleanup() {
            this.stream.fixMarkLimit();
        }

        @Override
        public final void onResourceReady(BitmapPool bitmapPool, Bitmap bitmap) {
            try {
                IOException ioException = this.exceptionTracker.ioException;
                if (ioException != null) {
                    if (bitmap != null) {
                        bitmapPool.put(bitmap);
                    }
                    // Putting the bitmap back in the pool first keeps a failed decode from holding
                    // on to a pooled bitmap.
                    throw ioException;
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception that the callback signature does not declare
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    @Override
    public final boolean handles(Object obj, LoadOptions loadOptions) {
        return true;
    }

    public StreamBitmapDecoder(Downsampler downsampler, ArrayPool arrayPool) {
        this.decoder = downsampler;
        this.arrayPool = arrayPool;
    }

    @Override
    public final Resource decode(Object source, int width, int height, LoadOptions options) throws IOException {
        // Any source that is not an InputStream fails here with a ClassCastException.
        return this.decodeStream((InputStream) source, width, height, options);
    }

    private BitmapResource decodeStream(InputStream source, int width, int height, LoadOptions loadOptions) throws IOException {
        RecyclableStream recyclableStream;
        RecyclableStream wrapped;
        boolean mightBeChunked;

        // A caller's RecyclableStream is reused and left for the caller to release; any other
        // stream is wrapped using array-pool buffers that this method owns.
        if (source instanceof RecyclableStream) {
            wrapped = (RecyclableStream) source;
            mightBeChunked = false;
        } else {
            wrapped = new RecyclableStream(source, this.arrayPool);
            mightBeChunked = true;
        }
        recyclableStream = wrapped;
        RecyclableBufferedInputStream obtain = RecyclableBufferedInputStream.obtain(recyclableStream);
        ImageReader imageReader = new ImageReader(obtain);
        ExceptionCallback exceptionCallback = new ExceptionCallback(recyclableStream, obtain);
        try {
            return this.decoder.decode(imageReader, width, height, loadOptions, exceptionCallback);
        } finally {
            // The finally block recycles the buffered stream after every decode, whether it
            // succeeds or fails. It releases the wrapper only when the wrapper was created here.
            obtain.recycle();
            if (mightBeChunked) {
                recyclableStream.release();
            }
        }
    }
}
