/*
 * Decrypts an AES-CBC stream in 4096-byte chunks and can skip forward without decrypting the
 * skipped part. Each chunk is decrypted on its own with the same key and IV, so any chunk can be
 * decoded once the source is skipped to its boundary. The plaintext is as long as the ciphertext.
 * setTrim must be called before reading, since until then every read returns -1.
 */
package nl.selvador.kro.aaa.library.video.drm;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DRMInputStream extends InputStream {

	protected InputStream mSourceStream;
	protected byte mBuffer[];
	protected byte mInputBuffer[] = new byte[CHUNKSIZE];
	protected final SecretKeySpec mKeyspec;
	protected final IvParameterSpec mIVspec;
	protected Cipher mCipher;
	/**
	 * Plaintext bytes still to deliver; reads return -1 at zero. A short source skip or a
	 * truncated file lowers it.
	 */
	protected long mExpectedBytes;
	protected int mBufferOffset;
	/**
	 * Bytes consumed from the source. mOutputOffset is the caller's plaintext position, and a
	 * refill is needed once it catches up with this.
	 */
	protected long mSourceOffset;
	protected long mOutputOffset;

	/**
	 * Must be a power of two, because offsets are masked with CHUNKSIZE - 1, and a multiple of the
	 * 16-byte AES block.
	 */
	private final static int CHUNKSIZE = 4096;

	public DRMInputStream(InputStream input, byte[] key, byte[] iv) {
		mSourceStream = input;
		mBuffer = new byte[CHUNKSIZE];
		mSourceOffset = 0;
		mOutputOffset = 0;
		// We must have the key and IV available already on construction

		mKeyspec = new SecretKeySpec(key, "AES");
		mIVspec = new IvParameterSpec(iv);
		try {
			mCipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		}
		mBufferOffset = 0;

	}

	@Override
	public int read() throws IOException {

		if (mExpectedBytes <= 0) {
			return -1;
		}

		if (mOutputOffset >= mSourceOffset) {
			fillBuffer();
		}
		mBufferOffset++;
		mOutputOffset++;
		mExpectedBytes--;
		return mBuffer[mBufferOffset - 1] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {

		if (mExpectedBytes <= 0) {
			return -1;
		}

		int written = 0;
		boolean done = false;
		while (!done) {

			if (mOutputOffset >= mSourceOffset) {
				fillBuffer();
			}
			// Copies no more than the rest of the chunk, the rest of the request or the expected
			// bytes. For example, at buffer offset 4000 a 500-byte read copies 96 bytes, refills,
			// then copies 404.
			int maxpush = CHUNKSIZE - mBufferOffset;
			if (length < maxpush + written) {
				maxpush = length - written;
			}
			if (mExpectedBytes < maxpush) {
				maxpush = (int) mExpectedBytes;
				done = true;
			}
			System.arraycopy(mBuffer, mBufferOffset, buffer, offset, maxpush);
			offset += maxpush;
			written += maxpush;
			mBufferOffset += maxpush;
			mOutputOffset += maxpush;
			mExpectedBytes -= maxpush;
			if (written == length) {
				done = true;
			}
		}

		if (written == 0) {
			return -1;
		}

		return written;
	}

	private void fillBuffer() throws IOException {
		// Handles a jump past the loaded chunk. For example, with source 0 and output 10000, it
		// skips 5905 to reach 5905. The alignment below then adds 2287 to reach 8192, whose chunk
		// holds position 10000 at buffer offset 1808.
		if (mSourceOffset + CHUNKSIZE <= mOutputOffset) {
			// reset source offset to start reading in the buffer where
			// we need to fetch data:
			long skip = mOutputOffset - mSourceOffset - (CHUNKSIZE - 1);
			if (skip != mSourceStream.skip(skip)) {
				mExpectedBytes = 0;
			}
			mSourceOffset += skip;
		}

		if ((mSourceOffset & (CHUNKSIZE - 1)) != 0) {
			// align the source offset to the next chunk boundary
			long prefix = CHUNKSIZE - (mSourceOffset & (CHUNKSIZE - 1));
			if (prefix != mSourceStream.skip(prefix)) {
				mExpectedBytes = 0;
			}
			mSourceOffset += prefix;
		}

		// first load up our input buffer with data from the upstream stream.
		int readpointer = 0;
		int chunk;
		do {
			chunk = mSourceStream.read(mInputBuffer, readpointer, CHUNKSIZE - readpointer);
			if (chunk > 0) {
				readpointer += chunk;
			}
		} while (readpointer < CHUNKSIZE && chunk > 0);
		int available = readpointer;

		// A length not divisible by 16 is rounded down to whole blocks, so 1000 bytes read decrypt
		// as 992.
		if ((available & 0xf) > 0) {
			// There is a partial last block, must be incomplete file
			// round down so we at least can read the data up to the
			// full blocks:
			available -= (available & 0xf);
			if (readpointer - 16 < mExpectedBytes) {
				// We have a too short file:
				Log.w("DRM", "File truncation: " + mExpectedBytes + " expected but only " + readpointer + " in file at offset " + mSourceOffset);
				mExpectedBytes = readpointer - 16;
			}
		}
		mSourceOffset += readpointer;

		if (mExpectedBytes > 0) {
			try {
				mCipher.init(Cipher.DECRYPT_MODE, mKeyspec, mIVspec);
				mCipher.doFinal(mInputBuffer, 0, available, mBuffer, 0);
			} catch (InvalidKeyException e) {
				throw new RuntimeException(e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new RuntimeException(e);
			} catch (BadPaddingException e) {
				throw new RuntimeException(e);
			} catch (ShortBufferException e) {
				throw new RuntimeException(e);
			} catch (IllegalBlockSizeException e) {
				throw new RuntimeException(e);
			}

			mBufferOffset = (int) (mOutputOffset & (CHUNKSIZE - 1));
		}
		// The data will be transferred from the buffer using read()
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Only the offsets move. The source is skipped by the next fillBuffer, and a skip that
		// stays inside the loaded chunk causes no refill.
		mOutputOffset += byteCount;
		mExpectedBytes -= byteCount;
		mBufferOffset = (int) (mOutputOffset & (CHUNKSIZE - 1));
		return byteCount;
	}

	public void setTrim(long bytes) {
		mExpectedBytes = bytes;
	}
}
