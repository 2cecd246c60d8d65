package nl.selvador.android.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * AsyncTask which checks if the device has an internet connection, and then
 * checks if it is able to connect to the given URL
 * 
 */
public class EIInternetConnectionCheck extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private ArrayList<EIInternetConnectionCheckListener> listeners;
	private String urlString;
	private boolean supportRoaming;

	public EIInternetConnectionCheck(Context context, String urlString, boolean supportRoaming) {
		super();
		this.context = context;
		this.urlString = urlString;
		this.supportRoaming = supportRoaming;
		listeners = new ArrayList<EIInternetConnectionCheckListener>();
	}

	public void addListener(EIInternetConnectionCheckListener listener) {
		listeners.add(listener);
	}

	public void removeListener(EIInternetConnectionCheckListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		BufferedReader inputstream = null;
		Boolean internetConnectionWorking = false;
		// The URL is only tried when isConnected passes. Otherwise the result is false with no
		// network access.
		if (isConnected(context, supportRoaming)) {
			try {
				// Try connecting to a test URL, just to see if tere is an
				// internet connection
				URL url = new URL(urlString);
				// Opening the stream is enough to count as working. No data is read, and the
				// reader is closed in finally.
				inputstream = new BufferedReader(new InputStreamReader(url.openStream()));
				internetConnectionWorking = true;
			} catch (Exception e) {
				e.printStackTrace();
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
		// Runs on the UI thread after doInBackground, so listeners may touch views.
		for (EIInternetConnectionCheckListener listener : listeners) {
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
					|| (supportRoaming && mobile.isConnected())
					|| (!supportRoaming && mobile.isConnected() && !mobile.isRoaming());
		}
		return result;
	}
}
