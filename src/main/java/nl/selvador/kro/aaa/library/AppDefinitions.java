/*
 * Shared constants: keys for passing device, tip, video, preference and customer data as
 * arguments, three font-weight codes from 0 to 2, and an image folder name.
 */
package nl.selvador.kro.aaa.library;

public class AppDefinitions {
	
	public static final String ARGUMENT_DEVICE_UUID = "ARGUMENT_DEVICE_UUID";
	public static final String ARGUMENT_TIP_ITEMS_LIST = "ARGUMENT_TIP_ITEMS_LIST";
	public static final String ARGUMENT_VIDEO_ITEMS_LIST = "ARGUMENT_VIDEO_ITEMS_LIST";
	public static final String ARGUMENT_PREFERENCES = "ARGUMENT_PREFERENCES";
	public static final String ARGUMENT_CUSTOMER_INFO = "ARGUMENT_CUSTOMER_INFO";
	/**
	 * Same text as the platform's Wi-Fi network state change broadcast action.
	 */
	public static final String ACTION_WIFI_CHANGED = "android.net.wifi.STATE_CHANGE";
	
	public static final Integer REGULAR = 0;
	public static final Integer SEMI_BOLD = 1;
	public static final Integer BOLD = 2;
	
	public static final String LOADER_FOLDER = "AAAImages";


}
