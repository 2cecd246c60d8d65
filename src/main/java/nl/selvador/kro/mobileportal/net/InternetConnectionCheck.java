/*
 * Tests on a background thread whether a URL answers over HTTP and reports the result to
 * listeners. doInBackground requires isConnected to pass, then makes one HttpURLConnection request
 * without following redirects. onPostExecute hands the boolean and the URL to each listener
 * registered before it runs.
 */
package nl.selvador.kro.mobileportal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class InternetConnectionCheck extends AsyncTask<Void, Void, Boolean> {

	private ArrayList<InternetConnectionCheckListener> listeners;
	private Context context;
	private boolean supportRoaming;
	private String urlString;

	public InternetConnectionCheck(Context context, String urlString, boolean supportRoaming) {
		this.context = context;
		this.urlString = urlString;
		this.supportRoaming = supportRoaming;
		this.listeners = new ArrayList<InternetConnectionCheckListener>();
	}

	public void addListener(InternetConnectionCheckListener theListener) {
		listeners.add(theListener);
	}

	public void removeListener(InternetConnectionCheckListener theListener) {
		listeners.remove(theListener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		Boolean workingConnection = false;

		if (isConnected(context, supportRoaming)) {

			InputStream inputStream = null;

			try {
				// This JVM property turns off connection reuse for the whole process, so the probe
				// opens a fresh connection rather than succeeding on a pooled one.
				java.lang.System.setProperty("http.keepAlive", "false");
				URL url = new URL(urlString);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// A redirect reply is judged as it stands instead of being followed to its target.
				urlConnection.setInstanceFollowRedirects(false);
				// An HTTP error status makes getInputStream throw, and the catch turns that into
				// false.
				inputStream = urlConnection.getInputStream();
				inputStream.available();
				
				workingConnection = true;

			} catch (Exception ex) {
				ex.printStackTrace();
				workingConnection = false;
			} finally {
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

		for (InternetConnectionCheckListener listener : listeners) {
			listener.internetConnectionStatus(internetConnectionWorking, urlString);
		}

	}
	
	/**
	 * Checks whether wifi or mobile data is connected
	 * 
	 * @param context
	 * @param supportRoaming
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

			// Gives false only when wifi is down, roaming is not allowed and the mobile link
			// roams. By the outer test, mobileNetwork is non-null here whenever wifi is down.
			// Example: wifi off, mobile roaming, and supportRoaming true gives true.
			if (!wifiNetwork.isConnected() && !supportRoaming && mobileNetwork.isRoaming()) {
				isConnected = false;
			} else {
				isConnected = true;
			}
		}

		return isConnected;
	}
	
}
