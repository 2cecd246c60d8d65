/*
 * Sends a page-view hit to a fixed statistics address as a GET request whose body is ignored. The
 * page number chosen at construction only selects the page label inside the query string. Success
 * and failure are both handed back to the owning API object, with this request attached.
 */
package nl.selvador.kro.mobileportal.sitestat;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;

public class SiteStatRequest extends EIBaseApiRequest{
	public static final int MAIN_SCREEN = 0;
	private final int pageNumber;
	public SiteStatRequest(EIBaseApi api, Context context, int pageNumber) {
		super(api, context);
		setHttpMethod(HTTPMETHOD_GET);
		this.pageNumber = pageNumber;
	}

	@Override
	public String createUrl() {
		StringBuffer urlToReturn = new StringBuffer("http://nl.sitestat.com/klo/kro-mobiel/s?kro.appoverlay.android.");
		// Only MAIN_SCREEN is a known value; any other page number produces the same "mainscreen"
		// label through the default branch.
		switch (pageNumber) {
		case MAIN_SCREEN:
			urlToReturn.append("mainscreen");
			break;

		default:
			urlToReturn.append("mainscreen");
			break;
		}

		urlToReturn.append("&category=kro&po_sitetype=plus&po_source=app&ns_channel=nieuws_informatie&ns_webdir=kro&po_merk=overig&kro_domein=kro");
		
		return urlToReturn.toString();
	}

	@Override
	public String getRequestIdentifier() {
		// Every hit reports the same empty identifier to the API callbacks, so a listener cannot
		// tell two of these requests apart by identifier.
		return "";
	}

	@Override
	public void onStartRequest() {

	}

	@Override
	public void parseResult(String json, EIBaseApiResponse response) {

	}

	@Override
	public void onRequestSuccess(EIBaseApiResponse response) {
		getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, null);

	}

	@Override
	public void onRequestFailed(EIBaseApiResponse response) {
		getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
	}

}
