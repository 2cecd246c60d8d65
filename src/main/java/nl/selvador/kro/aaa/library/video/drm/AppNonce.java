package nl.selvador.kro.aaa.library.video.drm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Combines a per-install random nonce with the device MAC address to derive a storage key.
 */
public class AppNonce {
	byte[] mNonce;
	byte[] mDeviceIdent;

	// registration token stored in the app's files directory as "registration"

	MessageDigest digest;

	public AppNonce(Context context) {
		// identifier is based on the wifi MAC address
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddress = wifiInf.getMacAddress();

		// The key depends on this string, so a different reported address gives a different key.
		mDeviceIdent = macAddress.getBytes(Charset.forName("ISO-8859-1"));

		// now try to read the a registration from the files directory:
		File basedir = context.getFilesDir();
		File registrationId = new File(basedir, "registration");
		boolean success = false;
		if (registrationId.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(registrationId);
				byte[] nonce = new byte[32];
				int nread = inputStream.read(nonce);
				// A file shorter than 32 bytes is ignored, and a new nonce is generated that
				// overwrites it.
				if (nread == 32) {
					success = true;
					mNonce = nonce;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!success) {
			// make new secure nonce token.
			mNonce = new byte[32];
			// first: fill with random numbers
			SecureRandom random = new SecureRandom();
			random.nextBytes(mNonce);

			// read random numbers from unix /dev/urandom to override earlier nonce input.
			try {
				File unixrandom = new File("/dev/urandom");
				FileInputStream inputStream = new FileInputStream(unixrandom);
				// Overwrites the SecureRandom bytes in place; if this fails, those bytes are kept.
				int nread = inputStream.read(mNonce);
				if (nread != 32) {
					Log.e("DRM", "Unsafe key");
				}
			} catch (IOException e) {
				Log.e("DRM", "Safe key unobtainable");
				// continue with the earlier random bytes
				e.printStackTrace();
			}

			// save the result
			try {
				FileOutputStream fos = new FileOutputStream(registrationId);
				fos.write(mNonce);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				Log.e("DRM", "Key not stored - will be lost");
				// Fails hard, since an unstored nonce would differ on the next start and the key
				// derived from it could not be recreated.
				throw new RuntimeException(e);
			}
		}

		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same MAC, nonce and salt always give the same 32-byte key.
	 */
	public byte[] getStorageKey() {

		byte[] base = null;

		// Four chained SHA-256 rounds; every round after the first also hashes the previous
		// round's output.
		for (int i = 0; i < 4; i++) {
			digest.reset();
			if (base != null) {
				digest.update(base);
			}
			digest.update(mDeviceIdent);
			digest.update(mNonce);

			// Each char is truncated to its low byte.
			char saltc[] = "SALT_PLACEHOLDER".toCharArray();
			byte[] salt = new byte[saltc.length];
			for (int j = 0; j < saltc.length; ++j) {
				salt[j] = (byte) saltc[j];
			}

			digest.update(salt);

			base = digest.digest();
		}
		return base; // 32 byte output
	}
}
