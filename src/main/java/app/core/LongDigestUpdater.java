/*
 * Adds a key and then a Long value, as eight big-endian bytes, to a message digest.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

final class LongDigestUpdater implements Key.Updater {
  private final ByteBuffer buffer = ByteBuffer.allocate(8);

  @Override
  public final void update(byte[] keyBytes, Object value, MessageDigest digest) {
    Long timeStamp = (Long) value;
    digest.update(keyBytes);
    // The lock stops concurrent calls from overwriting the one shared buffer mid-write.
    synchronized (buffer) {
      ((Buffer) buffer).position(0);
      digest.update(buffer.putLong(timeStamp.longValue()).array());
    }
  }
}
