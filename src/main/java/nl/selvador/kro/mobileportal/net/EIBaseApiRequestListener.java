package nl.selvador.kro.mobileportal.net;

import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;

/**
 * Listener interface that every class has to implement to receive events from the baseApiRequest
 * 
 */
public interface EIBaseApiRequestListener {

	/**
	 * Called the moment the request starts
	 * 
	 * @param requestClassName
	 *            the class path name to ID the requesttype
	 */
	public void onApiRequestStart(String requestClassName);

	/**
	 * Called for progress updates
	 * 
	 * @param requestClassName
	 *            the class path name to ID the requesttype
	 * @param values
	 *            any type of values!
	 */
	public void onApiRequestProgress(String requestClassName, Object... values);

	/**
	 * Called the moment the request is finished successful
	 * 
	 * @param requestClassName
	 *            the class path name to ID the request type
	 * @param response
	 *            the response of the request
	 * @param request
	 *            the finished request
	 * @param values
	 *            any type of values
	 */

	public void onApiRequestFinishedSuccessful(String requestClassName, EIBaseApiResponse response, EIBaseApiRequest request, Object... values);

	/**
	 * Called the moment the request is finished with errors
	 * 
	 * @param requestClassName
	 *            the class path name to ID the request type
	 * @param response
	 *            the response of the request
	 * @param request
	 *            the failed request
	 */

	public void onApiRequestFinishedFailure(String requestClassName, EIBaseApiResponse response, EIBaseApiRequest request);

}
