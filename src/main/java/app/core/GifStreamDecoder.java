/*
 * Decodes an animated image from an InputStream by reading the whole stream into memory and
 * passing it as a ByteBuffer to the buffer-based decoder. handles() accepts a stream only when the
 * disable-animation option is off and the detected format is GIF. decode() takes the same stream
 * type.
 */
package app.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class GifStreamDecoder implements ImageDecoder {
	/**
	 * Does the actual decoding; this class only turns the stream into a byte buffer for it.
	 */
	private final BufferGifDecoder bitmapDecoder;
	private final ArrayPool arrayPool;
	/**
	 * Format parsers used with the array pool to detect the image type of a stream in handles().
	 */
	private final ArrayList parsers;
	
	public GifStreamDecoder(ArrayList list, BufferGifDecoder decoder, ArrayPool pool) {
		this.parsers = list;
		this.bitmapDecoder = decoder;
		this.arrayPool = pool;
	}

	@Override
	public final Resource decode(Object input, int width, int height, DecodeOptions options) throws IOException {
		InputStream stream = (InputStream)input;
		byte[] data = readStream(stream);
		// A read failure in readStream yields null, which is returned here as a null resource.
		if(data == null) return null;
		else {
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			return this.bitmapDecoder.decodeBuffer(byteBuffer, width, height, options);
		}
	}

	@Override
	public final boolean handles(Object input, DecodeOptions options) throws IOException {
		InputStream stream = (InputStream)input;
		Key disableAnimationOption = GifOptions.disableAnimation;
		// Uses the option value stored in the options map, or the key's default when it is absent,
		// so an unset option behaves like its default.
		boolean imageType = ((Boolean) (options.values.containsKey(disableAnimationOption) ?
				options.values.get(disableAnimationOption) : disableAnimationOption.defaultValue)).booleanValue();
		return !imageType && CompatUtils.ContextCompat.getType(this.parsers, stream, this.arrayPool)  == ImageFormat.ImageType.GIF;
	}

	private static byte[] readStream(InputStream stream) {
		// Buffer and read chunk both start at 16384 bytes; the output buffer grows as needed, so
		// streams of any length are read in full.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
		try {
			byte[] temp = new byte[16384];

			int numRead;
			while ((numRead = stream.read(temp)) != -1) {
				buffer.write(temp, 0, numRead);
			}
			buffer.flush();
		} catch (IOException e) {
			Log.isLoggable("StreamGifDecoder", Log.WARN);

			// On a read error the partial data is dropped.
			return null;
		}

		return buffer.toByteArray();
	}
}
