/*
 * Hides the parent's getInstance with its own static field, so calls through this class get a
 * second registry, separate from the parent's.
 */
package nl.selvador.kro.mobileportal.managers;

/**
 * The mobile portal's own typeface registry: its keys (AppDefinitions.EXTRABOLD ...) overlap the
 * app's, so it keeps its fonts apart from the app's registry.
 */
public class EIFontManager extends nl.selvador.android.library.managers.EIFontManager
{
	private static EIFontManager mSharedInstance = null;

	public static synchronized EIFontManager getInstance()
	{
		if (mSharedInstance == null)
		{
			mSharedInstance = new EIFontManager();
		}
		return mSharedInstance;
	}
}
