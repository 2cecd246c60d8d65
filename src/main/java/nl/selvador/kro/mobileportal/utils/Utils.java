/*
 * Helpers for leaving the app: opening a URL in a browser, or starting another installed app by
 * package name.
 */
package nl.selvador.kro.mobileportal.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utils {
	public static void openInBrowser(final Activity activity, final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(url)));
		activity.startActivity(intent);
	}
	
	private static String normalizeUrl(final String url) {
		String normalizedUrl = url.trim();
		if (!(normalizedUrl.startsWith("http://") || normalizedUrl.startsWith("https://"))) {
			normalizedUrl = "http://" + normalizedUrl;
		}
		
		return normalizedUrl;
	}

	public static void launchApplication(final Activity activity, final String packageName) {
		final PackageManager manager = activity.getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage(packageName);
		// no launch intent when the package is not installed
		if (intent == null) {
			return;
		}
		// Adds the launcher category to the intent returned by the package manager before starting
		// it.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		activity.startActivity(intent);
	}
}
