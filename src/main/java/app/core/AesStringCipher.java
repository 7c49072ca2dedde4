/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and accepting
 * Base64 text. Each constructor derives a key string and an IV string from a password, salt and IV
 * value through deriveKeys. initCipher then cuts each string to 16 characters and builds the key
 * and IV specs. encrypt and decrypt re-initialise the single Cipher in the needed mode on every
 * call, so one instance can alternate between them.
 */
package app.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesStringCipher {
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;
	private Cipher cipher;
	private byte[] keyBytes;
	private byte[] ivBytes;
	/**
	 * Index 0 holds the key hex string and index 1 the IV hex string; both constructors replace
	 * this initial array.
	 */
	private String[] keys = new String[2];

	public AesStringCipher() {
		keys = deriveKeys("PASSWORD_PLACEHOLDER", "SALT_PLACEHOLDER", "IV_PLACEHOLDER");
		initCipher();
	}

	public AesStringCipher(String defaultPassword, String defaultSalt, String defaultIV) {
		keys = deriveKeys(defaultPassword, defaultSalt, defaultIV);
		initCipher();
	}

	private void initCipher(){
		// The first 16 hex characters give 16 ASCII bytes, so the key is 128-bit AES and the IV
		// matches the 16-byte block size CBC requires.
		this.keyBytes = (keys[0].substring(0,16)).getBytes();
		this.ivBytes = (keys[1].substring(0,16)).getBytes();

		this.keySpec = new SecretKeySpec(keyBytes,"AES");
		this.ivSpec = new IvParameterSpec(ivBytes);

		try {
			this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}

	public String  encrypt(String encryptString) {
		// On any exception, including a cipher that was never created, the empty string is
		// returned.
		String encryptedStr = "";
		try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] bytesToEncrypt = encryptString.getBytes();
			byte[] encryptedBytes = cipher.doFinal(bytesToEncrypt);

			//byte[] to String
			encryptedStr = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
		} catch (Exception ein) {
			ein.getStackTrace();
		}
		return encryptedStr;
	}

	public String decrypt(String decryptString) {
		// The empty string comes back when the input is not valid Base64 or when decryption with
		// this key and IV fails.
		String decryptedStr = "";
		try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

			//String to byte[]
			byte[] bytesToDecrypt = Base64.decode(decryptString.getBytes(), Base64.DEFAULT);

			byte[] decryptedBytes = cipher.doFinal(bytesToDecrypt);
			decryptedStr = new String(decryptedBytes);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return decryptedStr;
	}


	// Key material is the hex SHA-1 of salt+password, IV material the hex SHA-1 of password+iv.
	private static String[] deriveKeys(String commonPassword, String salt, String iv) {
		String[] keys = new String[2];

		try {
			// The digest goes into a static field that hexSha1 reads, so it must be set here
			// before the two hashes below.
			sha1Digest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			Logger2.error("RemoteListingHandler", "Exception: " + e.toString());
		}

		String hexKey = hexSha1(salt, commonPassword);
		String hexIv = hexSha1(commonPassword, iv);

		keys[0] = hexKey;
		keys[1] = hexIv;

		return keys;
	}

	/**
	 * Shared by every instance; each construction reassigns it through deriveKeys.
	 */
	private static MessageDigest sha1Digest;

	// Lowercase hex SHA-1 of the UTF-8 bytes of s1 + s2.
	private static String hexSha1(String s1, String s2) {
		String retVal = "";
		try {
			sha1Digest.reset();
			byte[] data = (s1 + s2).getBytes("UTF-8");
			sha1Digest.update(data);
			byte[] digest = sha1Digest.digest();
			for (int i = 0; i < digest.length; ++i) {
				// Adding 0x100 forces three hex digits, so dropping the first keeps a leading
				// zero: byte 0x0a gives 10 + 256 = 266, which is "10a" and then "0a". The 20
				// digest bytes yield 40 characters.
				retVal += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (UnsupportedEncodingException e) {
			Logger2.error("RemoteListingHandler", "Exception: " + e.toString());
		}
		return retVal;
	}

}
