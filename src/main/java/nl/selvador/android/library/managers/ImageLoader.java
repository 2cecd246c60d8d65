/*
 * Keeps one instance built on the application context, with a cache folder under the app's cache
 * directory. Each image is stored there as a file named by the MD5 of its URL. Loading and
 * decoding run on two pool threads. The view-to-URL map holds its keys weakly, so views that are
 * gone drop out. The map is also synchronized, since both the UI thread and the pool threads use
 * it.
 */
package nl.selvador.android.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.selvador.android.library.crypt.MD5;
import nl.selvador.kro.aaaui.application.AppDefinitions;

/**
 * Shows the stub image at once, then loads the image off the UI thread, from the disk cache or
 * else from its URL, and sets it on the UI thread if the view still waits for that URL.
 */
public class ImageLoader
{
	private static ImageLoader mSharedInstance = null;

	private File mCacheDir;
	private int mStubResource;
	/**
	 * With two threads, at most two images download or decode at once, and further requests wait
	 * in the queue.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoader(Context context)
	{
		mCacheDir = new File(context.getCacheDir(), AppDefinitions.LOADER_FOLDER);
		// The result of mkdirs is ignored; if the folder cannot be made, downloads fail with
		// IOException and load returns null.
		mCacheDir.mkdirs();
	}

	public static synchronized ImageLoader getInstance(Context context)
	{
		if (mSharedInstance == null)
		{
			// Only the application context is kept, so this static field holds no activity.
			mSharedInstance = new ImageLoader(context.getApplicationContext());
		}
		return mSharedInstance;
	}

	public void setStubResource(int stubResource)
	{
		// Set it before displayImage: with the default 0, setImageResource(0) leaves the view with
		// no image.
		mStubResource = stubResource;
	}

	public void displayImage(String url, ImageView imageView, int width)
	{
		// No corner rounding and no height limit.
		displayImage(url, imageView, 0, 0, width, 0);
	}

	/**
	 * A corner mode above 0 rounds the corners with the given radius; width and height scale the
	 * bitmap down to at most that size (0 leaves a side free).
	 */
	public void displayImage(final String url, final ImageView imageView, final int cornerMode, final int radius,
			final int width, final int height)
	{
		// The URL is recorded before the task is queued. A later call for the same view overwrites
		// it, so the earlier task's result fails the check below and is dropped.
		mViews.put(imageView, url);
		imageView.setImageResource(mStubResource);
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = loadBitmap(url, width, height);
				if (bitmap != null && cornerMode > 0)
				{
					bitmap = roundCorners(bitmap, radius);
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A null result, from a failed download or decode, leaves the stub
						// showing.
						if (result != null && url.equals(mViews.get(imageView)))
						{
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url, int width, int height)
	{
		// One file per URL, and an existing file is used as it is, with no expiry.
		File file = new File(mCacheDir, MD5.stringToMD5(url));
		if (!file.exists())
		{
			try
			{
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(5000);
				InputStream in = con.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e)
			{
				// The partial file is removed, so the next request downloads it again instead of
				// decoding truncated data.
				file.delete();
				return null;
			}
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// This first pass reads only the image size; decode returns null and allocates no pixels.
		bounds.inJustDecodeBounds = true;
		decode(file, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Keeps halving while the next halving still meets the limit. For width 300 and a
		// 1000-pixel-wide image: 1000/2 = 500 ≥ 300 gives 2, then 1000/4 = 250 < 300 stops, so the
		// image decodes about 500 wide. Either side alone can drive the loop.
		while ((width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width)
				|| (height > 0 && bounds.outHeight / (options.inSampleSize * 2) >= height))
		{
			options.inSampleSize *= 2;
		}
		return decode(file, options);
	}

	private Bitmap decode(File file, BitmapFactory.Options options)
	{
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in, null, options);
			} finally
			{
				in.close();
			}
		} catch (IOException e)
		{
			return null;
		}
	}

	private Bitmap roundCorners(Bitmap bitmap, int radius)
	{
		// First draws a rounded rectangle as a mask, then draws the bitmap with SRC_IN, so only
		// pixels inside the mask keep the image and the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
