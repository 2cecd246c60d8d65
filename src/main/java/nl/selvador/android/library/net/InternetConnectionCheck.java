package nl.selvador.android.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * AsyncTask which checks if the device has an internet connection, and then
 * checks if it is able to connect to the given URL
 * 
 */
public class InternetConnectionCheck extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private ArrayList<InternetConnectionCheckListener> listeners;
	private String urlString;
	private boolean supportRoaming;

	public InternetConnectionCheck(Context context, String urlString, boolean supportRoaming) {
		super();
		this.context = context;
		this.urlString = urlString;
		this.supportRoaming = supportRoaming;
		listeners = new ArrayList<InternetConnectionCheckListener>();
	}

	public void addListener(InternetConnectionCheckListener listener) {
		listeners.add(listener);
	}

	public void removeListener(InternetConnectionCheckListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		InputStream inputstream = null;
		Boolean internetConnectionWorking = false;
		if (isConnected(context, supportRoaming)) {
			try {
				// This system property applies to the whole process, not only to this check. With
				// keep-alive off, every check opens a fresh connection instead of reusing a pooled
				// one.
				System.setProperty("http.keepAlive", "false");
				// Try connecting to a test URL, just to see if tere is an
				// internet connection
				URL url = new URL(urlString);
				HttpURLConnection urlConnection;
				urlConnection = (HttpURLConnection) url.openConnection();
				// Redirects are not followed, so a 3xx reply counts as working. A reply of 400 or
				// above makes getInputStream throw, which gives false.
				urlConnection.setInstanceFollowRedirects(false);
				inputstream = urlConnection.getInputStream();
				inputstream.available();
				internetConnectionWorking = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				internetConnectionWorking = false;
			} finally {
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return internetConnectionWorking;
	}

	@Override
	protected void onPostExecute(Boolean internetConnectionWorking) {
		for (InternetConnectionCheckListener listener : listeners) {
			listener.internetConnectionStatus(internetConnectionWorking, urlString);
		}
	}

	public static boolean isConnected(Context context, boolean supportRoaming) {
		boolean result = false;
		// If the WiFi is connected, we can try connecting to the test URL
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Connected Wi-Fi always counts. Mobile counts when roaming is allowed or the device is
		// not roaming. A device without a mobile radio has no mobile network info.
		if (wifi.isConnected() || (mobile != null && mobile.isConnected())) {
			result = wifi.isConnected()
					|| (mobile.isConnected() && (supportRoaming || !mobile.isRoaming()));
		}
		return result;
	}
}
