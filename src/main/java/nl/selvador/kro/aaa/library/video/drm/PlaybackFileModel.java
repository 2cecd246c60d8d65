/*
 * Serves an encrypted movie from a file path, copying the key out of a KeyModel and taking the
 * size from the file's length; each getInputStream call opens a fresh stream at the file's start.
 */
package nl.selvador.kro.aaa.library.video.drm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DRM resource representing a file.
 */
public class PlaybackFileModel extends PlaybackBaseModel
{
	protected Context mContext;

	/** Path to the encrypted movie file. */
	protected String mFilePath;

	public PlaybackFileModel(Context context, KeyModel keymodel, String filePath)
	{
		mKey = keymodel.key.clone();
		mFilePath = filePath;
		mContext = context;

		try
		{
			File file = new File(mFilePath);
			mFilesize = file.length();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(mFilePath);
	}
}
