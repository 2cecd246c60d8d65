/*
 * Builds request URLs for the portal API by joining three string resources into a base address and
 * appending the operation name that each concrete subclass returns. Every request built on this
 * base defaults to HTTP GET from its constructor.
 */
package nl.selvador.kro.mobileportal.net.requests;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.kro.mobileportal.R;

public abstract class KROMPBaseApiRequest extends EIBaseApiRequest {
	public KROMPBaseApiRequest(EIBaseApi api, Context context) {
		super(api, context);
		setHttpMethod(HTTPMETHOD_GET);
		
	}

	@Override
	public String createUrl() {
		// The pieces come from app string resources, so the target server and API version change
		// through resources rather than code; the result has the form
		// apiUrl/apiVersion/methodName.
		String apiUrl = getContext().getString(R.string.kro_mobileportal_api_url);
		String apiVersion = getContext().getString(R.string.kro_mobileportal_api_version);
		String apiSuffix = getContext().getString(R.string.kro_mobileportal_api_suffix);
		String methodName = getMethodName();
		String url = apiUrl + "/" + apiVersion + "/" + methodName;
		return url;
	}

	/**
	 * Supplies the final path segment, for example "items" yields ".../v1/items" when the version
	 * resource holds "v1".
	 */
	public abstract String getMethodName();
}
