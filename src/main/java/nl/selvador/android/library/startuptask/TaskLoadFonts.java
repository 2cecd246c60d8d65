/*
 * Loads three typefaces from the assets into the shared EIFontManager during startup, so views can
 * get them by key afterwards.
 */
package nl.selvador.android.library.startuptask;

import android.content.Context;

import nl.selvador.android.library.managers.EIFontManager;
import nl.selvador.kro.aaaui.application.AppDefinitions;

/**
 * Registers the app's fonts under the AppDefinitions keys.
 */
public class TaskLoadFonts extends BaseStartupTask
{
	public TaskLoadFonts(Context context)
	{
		super(context);
	}

	@Override
	public void process()
	{
		EIFontManager fontManager = EIFontManager.getInstance();
		// This runs on StartupManager's background thread, before any finished() call.
		fontManager.addFont(AppDefinitions.REGULAR, "fonts/ProximaNova-Regular.otf", getContext());
		fontManager.addFont(AppDefinitions.SEMI_BOLD, "fonts/ProximaNova-Semibold.otf", getContext());
		fontManager.addFont(AppDefinitions.BOLD, "fonts/ProximaNova-Bold.otf", getContext());
	}

	@Override
	public boolean finished()
	{
		// Always reports done, since nothing is left for the UI thread.
		return true;
	}
}
