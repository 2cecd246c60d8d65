/*
 * Keeps one process-wide api instance and builds the app's requests on it. Each request method
 * creates its request with this api and the current context, hands it to pushTask from the base
 * class and returns it, so the caller keeps a handle on the request.
 */
package nl.selvador.kro.mobileportal.net;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.kro.mobileportal.net.requests.GetAppsApiRequest;
import nl.selvador.kro.mobileportal.net.requests.GetNewsApiRequest;
import nl.selvador.kro.mobileportal.sitestat.SiteStatRequest;

public class KROMPApi extends EIBaseApi {

	private static KROMPApi mInstance;

	private KROMPApi(Context context) {
		super(context);
	}

	/**
	 * The first call creates the instance. Later calls only swap in the given context, which
	 * requests built afterwards receive.
	 */
	public static KROMPApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new KROMPApi(context);
		} else {
			mInstance.setContext(context);
		}
		
		return mInstance;
	}

	//
	// Api handlers (define non-generic api calls here)
	//

	public EIBaseApiRequest getNewsList() {
		EIBaseApiRequest request = new GetNewsApiRequest(this, getContext());
		pushTask(request);
		return request;
	}

	public EIBaseApiRequest getAppsList() {
		EIBaseApiRequest request = new GetAppsApiRequest(this, getContext());
		pushTask(request);
		return request;
	}
	
	public EIBaseApiRequest logPage(int pageId) {
		EIBaseApiRequest request = new SiteStatRequest(this, getContext(), pageId);
		pushTask(request);
		return request;
	}
}
