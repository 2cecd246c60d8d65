/*
 * Hashes a string to a hex digest and turns the checked exceptions of the JDK lookups into
 * unchecked ones.
 */
package nl.selvador.android.library.crypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Returns the MD5 of the UTF-8 bytes of the given text as 32 lower-case hex characters.
	 */
	public static String stringToMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask b & 0xff turns the signed byte into 0..255, so -1 prints as ff and not
				// ffffffff, and %02x pads 0x0a to 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only rethrow
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
