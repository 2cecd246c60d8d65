package nl.selvador.kro.mobileportal.managers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppPromotionManager {
	
	private static AppPromotionManager instance			= null;
	private final PackageManager pm;
	
	private AppPromotionManager(Context context) {
		pm = context.getPackageManager();
	}
	
	/**
	 * Singleton instance
	 */
	public static AppPromotionManager getInstance(Context context) {
		// Not synchronized. The first caller's Context supplies the PackageManager, which is kept
		// for the life of the process.
		if (instance == null) {
			instance = new AppPromotionManager(context);
		}
		return instance;
	}
	
	/**
	 * Test if an app with the supplied packageName is installed
	 * @return true if an app with the supplied packageName was found; otherwise false
	 */
	public boolean isAppInstalled(String packageName) {
		boolean isInstalled							= false;
		List<ApplicationInfo> packages 				= pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			// The match ignores case. A null packageName never matches, so the method returns
			// false.
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) { 
				isInstalled							= true; 
				break;
			}
		}
		return isInstalled;
	}

}
