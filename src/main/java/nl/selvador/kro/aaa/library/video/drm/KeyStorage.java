/*
 * Persists a KeyModel as one 96-byte record in app-private storage: four big-endian longs (file
 * size, then the start, end and download dates), the 32-byte key, and a SHA-256 digest of those
 * first 64 bytes. The whole record is encrypted with AES/CBC under the storage key from AppNonce
 * and the caller's IV. writeModelToFile builds and encrypts the record. loadModelFromFile decrypts
 * it, checks the digest, then checks the dates against the clock before handing back the key. Both
 * calls must use the same IV and file name for a record to load.
 */
package nl.selvador.kro.aaa.library.video.drm;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyStorage
{
	/**
	 * Result of loadModelFromFile: no file, a usable key, dates out of range, or any other
	 * failure, including a digest mismatch.
	 */
	public static enum KeyStorageStatus
	{
		KEY_STORAGE_STATUS_NONEXISTENT,
		KEY_STORAGE_STATUS_VALID,
		KEY_STORAGE_STATUS_EXPIRED,
		KEY_STORAGE_STATUS_ERROR
	}

	/**
	 * Fills model from the named record. The date fields are set before the date check, so on
	 * EXPIRED the model carries the stored dates, while model.key is assigned only on VALID.
	 */
	public static KeyStorageStatus loadModelFromFile(
		Context context, String drmname, final byte[] iv, KeyModel model)
	{
		try
		{
			FileInputStream inputStream = context.openFileInput(drmname);
			// 96 bytes is six 16-byte AES blocks, which is why CBC can run without padding; a
			// shorter file fails the length check and ends as ERROR.
			byte[] entry = new byte[4 * 8 + 32 + 32];
			if (inputStream.read(entry) != 4 * 8 + 32 + 32)
			{
				throw new IOException("Bad read");
			}

			SecretKeySpec keyspec = new SecretKeySpec(
				new AppNonce(context).getStorageKey(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

			entry = cipher.doFinal(entry);

			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			// The digest covers only the dates and key, so any change to the decrypted payload
			// makes the compare below fail, including decryption with a different IV or storage
			// key.
			digest.update(entry, 0, 4 * 8 + 32);
			byte[] checksum = digest.digest();

			for (int i = 0; i < 32; ++i)
			{
				if (checksum[i] != entry[i + 4 * 8 + 32])
				{
					Log.e("DRM", "Hacking attempt");
					return KeyStorageStatus.KEY_STORAGE_STATUS_ERROR;
				}
			}

			ByteBuffer bb = ByteBuffer.wrap(entry, 0, 4 * 8);
			model.filesize = bb.getLong();
			model.startdate = bb.getLong();
			model.enddate = bb.getLong();
			model.downloaddate = bb.getLong();
			// Valid only when startdate <= downloaddate <= enddate and the current time lies
			// between downloaddate and enddate; with download 200 and end 300, now 250 passes,
			// while now 150 or 350 returns EXPIRED.
			if (model.startdate > model.downloaddate
				|| model.downloaddate > model.enddate
				|| System.currentTimeMillis() < model.downloaddate
				|| System.currentTimeMillis() > model.enddate)
			{
				Log.e("DRM", "Attempt to access expired movie");
				return KeyStorageStatus.KEY_STORAGE_STATUS_EXPIRED;
			}
			model.key = new byte[32];
			System.arraycopy(entry, 4 * 8, model.key, 0, 32);
			inputStream.close();

			return KeyStorageStatus.KEY_STORAGE_STATUS_VALID;
		}
		catch (NoSuchPaddingException e)
		{
			Log.e("DRM", "NoSuchPaddingException", e);
		}
		catch (FileNotFoundException e)
		{
			Log.e("DRM", "FileNotFoundException", e);
			return KeyStorageStatus.KEY_STORAGE_STATUS_NONEXISTENT;
		}
		catch (InvalidAlgorithmParameterException e)
		{
			Log.e("DRM", "InvalidAlgorithmParameterException", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("DRM", "NoSuchAlgorithmException", e);
		}
		catch (IllegalBlockSizeException e)
		{
			Log.e("DRM", "IllegalBlockSizeException", e);
		}
		catch (BadPaddingException e)
		{
			Log.e("DRM", "BadPaddingException", e);
		}
		catch (InvalidKeyException e)
		{
			Log.e("DRM", "InvalidKeyException", e);
		}
		catch (IOException e)
		{
			Log.e("DRM", "IOException", e);
		}

		return KeyStorageStatus.KEY_STORAGE_STATUS_ERROR;
	}

	/**
	 * Returns true once the encrypted record is written and false on any checked failure;
	 * model.key must hold at least 32 bytes, and only the first 32 are stored.
	 */
	public static boolean writeModelToFile(
		Context context, String drmname, final byte[] iv, KeyModel model)
	{
		try
		{
			byte[] entry = new byte[4 * 8 + 32 + 32];
			ByteBuffer bb = ByteBuffer.wrap(entry, 0, 4 * 8);
			bb.putLong(model.filesize);
			bb.putLong(model.startdate);
			bb.putLong(model.enddate);
			bb.putLong(model.downloaddate);
			System.arraycopy(model.key, 0, entry, 4 * 8, 32);

			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(entry, 0, 4 * 8 + 32);

			System.arraycopy(digest.digest(), 0, entry, 4 * 8 + 32, 32);

			SecretKeySpec keyspec = new SecretKeySpec(
				new AppNonce(context).getStorageKey(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
			entry = cipher.doFinal(entry);
			// MODE_PRIVATE replaces any earlier record under the same name.
			FileOutputStream outputStream = context.openFileOutput(
				drmname, Context.MODE_PRIVATE);
			outputStream.write(entry);
			outputStream.flush();
			outputStream.close();

			return true;
		}
		catch (NoSuchPaddingException e)
		{
			Log.e("DRM", "NoSuchPaddingException", e);
		}
		catch (FileNotFoundException e)
		{
			Log.e("DRM", "FileNotFoundException", e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			Log.e("DRM", "InvalidAlgorithmParameterException", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("DRM", "NoSuchAlgorithmException", e);
		}
		catch (IllegalBlockSizeException e)
		{
			Log.e("DRM", "IllegalBlockSizeException", e);
		}
		catch (BadPaddingException e)
		{
			Log.e("DRM", "BadPaddingException", e);
		}
		catch (InvalidKeyException e)
		{
			Log.e("DRM", "InvalidKeyException", e);
		}
		catch (IOException e)
		{
			Log.e("DRM", "IOException", e);
		}

		return false;
	}

	private KeyStorage()
	{

	}
}
