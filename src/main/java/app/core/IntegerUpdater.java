/*
 * Feeds a nullable Integer value into a MessageDigest as the key bytes followed by the value's
 * four big-endian bytes; a null value adds nothing at all, not even the key.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

final class IntegerUpdater implements Key.Updater
{
    private final ByteBuffer buffer = ByteBuffer.allocate(4);

    @Override 
    public final void updateDigest(byte[] keyBytes, Object thisObject, MessageDigest digest)
	{
		Integer thisInt = (Integer)thisObject;
		if (thisInt != null)
		{
            digest.update(keyBytes);
            // The shared four-byte buffer is locked and rewound before each write; without the
            // rewind the second putInt would overflow it.
            synchronized (buffer)
			{
                ((Buffer) buffer).position(0);
                digest.update(buffer.putInt(thisInt).array());
            }
        }
    }
}
