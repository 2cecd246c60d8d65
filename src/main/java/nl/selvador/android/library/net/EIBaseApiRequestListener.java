/*
 * Callbacks for the life of one request: start, progress, then success or failure. EIBaseApi
 * implements them to pass events on and move its queue forward.
 */
package nl.selvador.android.library.net;

import nl.selvador.android.library.net.requests.EIBaseApiRequest;

public interface EIBaseApiRequestListener {

	public void onApiRequestStart(String requestId);

	public void onApiRequestProgress(String requestId, Object... parameters);

	public void onApiRequestFinishedSuccessful(String requestId, EIBaseApiResponse response, EIBaseApiRequest request,
			Object... parameters);

	public void onApiRequestFinishedFailure(String requestId, EIBaseApiResponse response, EIBaseApiRequest request);

}
