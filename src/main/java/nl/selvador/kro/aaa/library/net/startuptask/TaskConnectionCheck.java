/*
 * Checks reachability once, off the UI thread. If the device reports Wi-Fi or mobile data, it
 * opens an HTTP connection to the given URL and counts a response stream as a working connection.
 * onPostExecute hands the boolean to each registered listener on the UI thread, in the order they
 * were added, so add listeners before calling execute.
 */
package nl.selvador.kro.aaa.library.net.startuptask;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import nl.selvador.android.library.managers.Utils;

public class TaskConnectionCheck extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String urlForCheck;
	private ArrayList<OnCheckListener> listeners;

	public interface OnCheckListener {

		void onConnectionChecked(boolean connected);
	}

	public TaskConnectionCheck(Context context, String urlForCheck) {
		this.context = context;
		this.urlForCheck = urlForCheck;
		listeners = new ArrayList<OnCheckListener>();
	}

	public void addListener(OnCheckListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnCheckListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		InputStream inputStream = null;
		Boolean workingConnection = false;
		// With neither network reported, no request is made and false is returned.
		if (isNetworkConnected()) {
			try {
				// This system property is process-wide, not limited to this connection.
				System.setProperty("http.keepAlive", "false");
				URL url = new URL(urlForCheck);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// A server that stalls counts as no connection after five seconds.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.setInstanceFollowRedirects(false);
				// A status of 400 or above makes getInputStream throw, which lands in the catch as
				// false. Redirects are off, so a 3xx response is not followed.
				inputStream = urlConnection.getInputStream();
				inputStream.available();
				workingConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				workingConnection = false;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return workingConnection;
	}

	@Override
	protected void onPostExecute(Boolean internetConnectionWorking) {
		for (OnCheckListener listener : listeners) {
			listener.onConnectionChecked(internetConnectionWorking);
		}
	}

	private boolean isNetworkConnected() {
		return Utils.isWiFiConnectedOrConnecting(context) || Utils.is3GConnectedOrConnecting(context);
	}

}
