package nl.selvador.kro.aaa.library.video.drm;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base DRM resource. Used by VideoServer to retrieve the key and the movie (as a stream).
 */
public abstract class PlaybackBaseModel
{

	/** 256-bit AES key. */
	protected byte[] mKey;

	/** Size of the encrypted movie file in bytes. */
	protected long mFilesize;

	/** 256-bit AES key. */
	public byte[] getKey()
	{
		// Returns the internal array itself, so changes made by a caller affect this model.
		return mKey;
	}

	/** Size of the encrypted movie file in bytes. */
	public long getFilesize()
	{
		return mFilesize;
	}

	/** Returns the contents of the movie file stream. */
	public abstract InputStream getInputStream() throws IOException;

}
