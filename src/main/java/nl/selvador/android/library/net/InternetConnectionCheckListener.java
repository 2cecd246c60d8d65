package nl.selvador.android.library.net;

/**
 * Same contract as EIInternetConnectionCheckListener, used by InternetConnectionCheck. It is
 * called once per check with the URL that was tested.
 */
public interface InternetConnectionCheckListener {
	/**
	 * The returned {@link Boolean} is true if the connection is possible, false
	 * if no connection is possible. The {@link String} in the return value is
	 * the URL which has been checked for connection, to check which {@link AsyncTask} has been called, when having multiple connection checks at once.
	 * 
	 * @param Boolean
	 *            , String
	 */
	public void internetConnectionStatus(boolean internetcConnection, String ulr);
}
