/*
 * Decodes GIF data held in a ByteBuffer into an animated resource whose first frame is already
 * decoded. handles accepts a buffer only when animation is not disabled and the registered header
 * parsers identify it as a GIF. decode borrows a GifHeaderParser from a pool, reads the header and
 * frames, picks a bitmap config and sample size, and returns the parser to the pool afterwards.
 * The public constructor passes the static pool, so every decoder built through it shares one
 * parser pool.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BufferGifDecoder implements ImageDecoder {
    private static final ParserFactory defaultFactory = new ParserFactory();
    private static final ParserPool defaultPool = new ParserPool();
    private final Context appContext;
    private final ArrayList parsers;
    private final ParserFactory factory;
    private final FrameDecoder.BitmapProvider bitmapProvider;
    private final ParserPool pool;

    @Override
    public final Resource decode(Object source, int width, int height, DecodeOptions options) {
        return this.decodeBuffer((ByteBuffer)source, width, height, options);
    }

    @Override
    public final boolean handles(Object source, DecodeOptions options) throws IOException {
        ByteBuffer buffer = (ByteBuffer)source;
        DecodeOption disableAnimation = GifOptions.disableAnimation;
        // An absent option falls back to its default value before this check.
        if (!(Boolean)(options.values.containsKey(disableAnimation) ? options.values.get(disableAnimation) : disableAnimation.defaultValue)) {
            List list = this.parsers;
            ImageHeaderParser.ImageType type;
            found: {
                if (buffer != null) {
                    int size = list.size();

                    // Parsers are asked in list order, and the first type other than UNKNOWN wins
                    // even if a later parser would report GIF.
                    for (int i = 0; i < size; ++i) {
                        type = ((ImageHeaderParser)list.get(i)).getType(buffer);
                        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                            break found;
                        }
                    }
                }

                // A null buffer, or one that no parser recognises, leaves the type UNKNOWN.
                type = ImageHeaderParser.ImageType.UNKNOWN;
            }

            if (type == ImageHeaderParser.ImageType.GIF) {
                return true;
            }
        }

        return false;
    }

    public BufferGifDecoder(Context context, ArrayList parsers, BitmapPool bitmapPool, ArrayPool arrayPool) {
        this(context, parsers, bitmapPool, arrayPool, defaultPool, defaultFactory);
    }

    private BufferGifDecoder(Context context, ArrayList parsers, BitmapPool bitmapPool, ArrayPool arrayPool, ParserPool pool, ParserFactory factory) {
        this.appContext = context.getApplicationContext();
        this.parsers = parsers;
        this.factory = factory;
        this.bitmapProvider = new FrameDecoder.BitmapProvider(bitmapPool, arrayPool);
        this.pool = pool;
    }

    private BitmapResourceAdapter decodeBuffer(ByteBuffer buffer, int width, int height, DecodeOptions options) {
        // The finally block returns the parser to the pool even when decoding throws or yields
        // null.
        GifHeaderParser parser = this.pool.obtain(buffer);

        try {
            return this.decodeParsed(buffer, width, height, parser, options);
        } finally {
            this.pool.recycle(parser);
        }
    }

    private BitmapResourceAdapter decodeParsed(ByteBuffer buffer, int width, int height, GifHeaderParser parser, DecodeOptions options) {
        long startTime = TimeUtil.now();

        try {
            if (parser.data == null) {
                throw new IllegalStateException("You must call setData() before parseHeader()");
            }

            // Read header and contents unless an error status is already set; a negative frame count marks a format error
            if (parser.header.status == 0) {
                parser.readHeader();
                if (parser.header.status == 0) {
                    parser.readContents();
                    if (parser.header.frameCount < 0) {
                        parser.header.status = 1;
                    }
                }
            }

            GifHeader header = parser.header;
            // No frames or a nonzero status means the data is not a usable GIF, so null is
            // returned instead of a resource.
            if (header.frameCount <= 0 || header.status != 0) {
                return null;
            }

            DecodeOption formatOption = GifOptions.decodeFormat;
            // Only PREFER_RGB_565 selects RGB_565; every other value decodes in ARGB_8888.
            Bitmap.Config config = (options.values.containsKey(formatOption) ? options.values.get(formatOption) : formatOption.defaultValue) == DecodeFormat.PREFER_RGB_565
                    ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

            // Each axis uses integer division, and the smaller whole ratio limits downsampling.
            // For example, a 400x300 GIF for a 100x100 target gives min(3, 4) = 3 and sampleSize
            // 2. A target bigger than the GIF gives ratio 0 and sampleSize 1.
            int minRatio = Math.min(header.height / height, header.width / width);
            // Largest power of two not above the ratio, at least 1
            int sampleSize = Math.max(1, Integer.highestOneBit(minRatio));
            Log.isLoggable("BufferGifDecoder", 2);
            FrameDecoder.BitmapProvider provider = this.bitmapProvider;
            GifFrameDecoder decoder = new GifFrameDecoder(provider, header, buffer, sampleSize);
            decoder.setConfig(config);
            // advance is called before nextFrame, and the resulting bitmap is handed to
            // EncodedData as the first frame. A null bitmap ends the decode with null.
            decoder.advance();
            Bitmap firstFrame = decoder.nextFrame();
            if (firstFrame == null) {
                return null;
            }

            IdentityTransformation transformation = IdentityTransformation.getInstance();
            EncodedData drawable = new EncodedData(this.appContext, decoder, transformation, width, height, firstFrame);
            return new BitmapResourceAdapter(drawable);
        } finally {
            // Elapsed time is measured only when verbose logging is enabled for this tag.
            if (Log.isLoggable("BufferGifDecoder", 2)) {
                TimeUtil.elapsedSince(startTime);
            }
        }
    }

    /**
     * Synchronized methods let decoders on different threads share one pool. Each parser belongs
     * to a single caller until it is recycled.
     */
    static final class ParserPool {
        private final ArrayDeque pool;
        {
            this.pool = CollectionUtil.createQueue(0);
        }

        final synchronized GifHeaderParser obtain(ByteBuffer buffer) {
            GifHeaderParser pooled = (GifHeaderParser)this.pool.poll();
            GifHeaderParser parser = pooled == null ? new GifHeaderParser() : pooled;

            // Resets every field a previous decode touched, so a reused parser starts like a new
            // one.
            parser.data = null;
            Arrays.fill(parser.block, (byte)0);
            parser.header = new GifHeader();
            parser.blockSize = 0;
            // The read-only view shares the bytes but keeps its own position and byte order, so
            // the caller's buffer is not moved. GIF stores multi-byte values little-endian.
            parser.data = buffer.asReadOnlyBuffer();
            ((Buffer)parser.data).position(0);
            parser.data.order(ByteOrder.LITTLE_ENDIAN);
            return parser;
        }

        final synchronized void recycle(GifHeaderParser parser) {
            // Dropping the buffer and header keeps pooled parsers from holding on to decoded data.
            parser.data = null;
            parser.header = null;
            this.pool.offer(parser);
        }
    }

    static final class ParserFactory {
    }
}
