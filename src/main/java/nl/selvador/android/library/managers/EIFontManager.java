/*
 * Lazily creates one shared instance and keeps typefaces by key, so fonts loaded once, as
 * TaskLoadFonts does at startup, can be fetched anywhere.
 */
package nl.selvador.android.library.managers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Process-wide registry of typefaces loaded from the assets, looked up by a numeric key.
 */
public class EIFontManager
{
	private static EIFontManager mSharedInstance = null;

	/**
	 * A plain HashMap with no locking, so adding and reading from different threads needs some
	 * outside ordering.
	 */
	private HashMap<Integer, Typeface> mTypefaces = new HashMap<Integer, Typeface>();

	/**
	 * The constructor is protected, so a subclass can keep its own separate instance.
	 */
	protected EIFontManager()
	{
	}

	public static synchronized EIFontManager getInstance()
	{
		if (mSharedInstance == null)
		{
			mSharedInstance = new EIFontManager();
		}
		return mSharedInstance;
	}

	public void addFont(Integer key, String assetPath, Context context)
	{
		// Adding a key again replaces the earlier typeface.
		mTypefaces.put(key, Typeface.createFromAsset(context.getAssets(), assetPath));
	}

	/**
	 * Returns null for a key that has no font yet, which leaves a view's default typeface.
	 */
	public Typeface getTypeface(Integer key)
	{
		return mTypefaces.get(key);
	}
}
