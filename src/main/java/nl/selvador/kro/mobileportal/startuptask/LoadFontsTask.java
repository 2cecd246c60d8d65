/*
 * Runs as a startup step that registers four font files from the app's assets with the shared font
 * manager, each under an AppDefinitions key. Later code then looks fonts up by those keys.
 */
package nl.selvador.kro.mobileportal.startuptask;

import android.content.Context;

import nl.selvador.android.library.startuptask.BaseStartupTask;

import nl.selvador.kro.mobileportal.AppDefinitions;
import nl.selvador.kro.mobileportal.managers.EIFontManager;

public class LoadFontsTask extends BaseStartupTask {

	public LoadFontsTask(Context context) {
		super(context);
	}

	@Override
	public void process() {
		// All four fonts go into one singleton, so they are registered once per process for every
		// screen that asks for them.
		EIFontManager fontManager = EIFontManager.getInstance();
		fontManager.addFont(AppDefinitions.EXTRABOLD,"fonts/ProximaNova-Extrabold.otf", getContext());
		fontManager.addFont(AppDefinitions.BOLD,"fonts/ProximaNova-Bold.otf", getContext());
		fontManager.addFont(AppDefinitions.REGULAR,"fonts/ProximaNova-Regular.otf", getContext());
		fontManager.addFont(AppDefinitions.SEMI_BOLD,"fonts/ProximaNova-Semibold.otf", getContext());
	}

	@Override
	public boolean finished() {
		return true;
	}
}
