/*
 * Tests on a background thread whether the internet is usable and reports the answer to listeners.
 * doInBackground first asks isConnected whether wifi, or mobile data allowed by the roaming
 * setting, is up, and only then opens a stream to the given URL. onPostExecute then passes the
 * boolean and that URL to each listener registered by that time, so listeners should be added
 * before execute is called.
 */
package nl.selvador.kro.mobileportal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class EIInternetConnectionCheck extends AsyncTask<Void, Void, Boolean> {

	private ArrayList<EIInternetConnectionCheckListener> listeners;
	private Context context;
	private boolean supportRoaming;
	private String urlString;

	public EIInternetConnectionCheck(Context context, String urlString, boolean supportRoaming) {
		this.context = context;
		this.urlString = urlString;
		this.supportRoaming = supportRoaming;
		this.listeners = new ArrayList<EIInternetConnectionCheckListener>();
	}

	public void addListener(EIInternetConnectionCheckListener theListener) {
		listeners.add(theListener);
	}

	public void removeListener(EIInternetConnectionCheckListener theListener) {
		listeners.remove(theListener);
	}

	/**
	 * Returns false unless the network test passes and url.openStream() returns without throwing.
	 * A malformed URL or any I/O failure is caught and also gives false. Nothing is read: opening
	 * the stream is the whole probe.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		
		Boolean workingConnection = false;

		if (isConnected(context, supportRoaming)) {

			BufferedReader inputStream = null;

			try {
				URL url = new URL(urlString);
				
				inputStream = new BufferedReader(new InputStreamReader(url.openStream()));

				workingConnection = true;

			} catch (Exception ex) {
				ex.printStackTrace();
				workingConnection = false;
			} finally {
				// The stream is closed in every case, and a failing close is ignored because the
				// result is already decided.
				if (inputStream != null)
					 try {
						 inputStream.close();
					 } catch (IOException e) {
						
					 }
			}

		}

		return workingConnection;
	}

	@Override
	protected void onPostExecute(Boolean internetConnectionWorking) {

		for (EIInternetConnectionCheckListener listener : listeners) {
			listener.internetConnectionStatus(internetConnectionWorking, urlString);
		}

	}
	
	/**
	 * Checks whether wifi, or mobile data within the roaming setting, is connected
	 * 
	 * @param context
	 * @param supportRoaming whether a roaming mobile connection counts
	 * @return true if connected
	 */

	public static boolean isConnected(Context context, boolean supportRoaming) {

		boolean isConnected = false;

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wifi always counts. Mobile data counts if roaming is allowed or if it is not roaming. A
		// device without a mobile radio has no mobile network info.
		if (wifiNetwork.isConnected() || (mobileNetwork != null && mobileNetwork.isConnected())) {

			// When wifi is down, the outer test guarantees mobileNetwork is non-null and
			// connected, so these branches cannot meet null. Example: wifi off, mobile on but
			// roaming, and supportRoaming false gives false.
			if (wifiNetwork.isConnected()) {
				isConnected = true;
			} else if (supportRoaming && mobileNetwork.isConnected()) {
				isConnected = true;
			} else if (!supportRoaming && mobileNetwork.isConnected() && !mobileNetwork.isRoaming()) {
				isConnected = true;
			} else {
				isConnected = false;
			}
		} else {
			isConnected = false;
		}

		return isConnected;
	}
	
}
