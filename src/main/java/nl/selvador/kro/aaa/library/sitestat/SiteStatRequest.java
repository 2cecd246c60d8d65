/*
 * GET request that reports a screen view to a statistics service. The URL carries the app name and
 * a tag for the screen, and the response body is ignored. Success and failure go straight to the
 * API's callbacks with no return values.
 */
package nl.selvador.kro.aaa.library.sitestat;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;

public class SiteStatRequest extends EIBaseApiRequest {

	private final String mAppName;

	/**
	 * Page numbers passed to the constructor; createUrl maps each one to its screen tag.
	 */
	public static final int SPLASH_SCREEN = 0, MAIN_SCREEN = 1, SETTINGS_SCREEN = 2, VIDEOS_SCREEN = 3, TIPS_SCREEN = 4, LOGIN_SCREEN = 5;

	private final int pageNumber;

	public SiteStatRequest(EIBaseApi api, Context context, String appName, int pageNumber) {
		super(api, context);

		setHttpMethod(HTTPMETHOD_GET);

		this.pageNumber = pageNumber;
		this.mAppName = appName;
	}

	@Override
	public String createUrl() {

		// The app name appears both in the query prefix and in several parameters, and is inserted
		// without URL encoding.
		StringBuffer urlToReturn = new StringBuffer("http://nl.sitestat.com/klo/kro-mobiel/s?" + mAppName + ".aaa.android.");

		// one tag per screen
		switch (pageNumber) {
		case SPLASH_SCREEN:
			urlToReturn.append("loadingscreen");
			break;
		case MAIN_SCREEN:
			urlToReturn.append("mainscreen");
			break;
		case SETTINGS_SCREEN:
			urlToReturn.append("settingsscreen");
			break;
		case VIDEOS_SCREEN:
			urlToReturn.append("videosscreen");
			break;
		case TIPS_SCREEN:
			urlToReturn.append("tipsscreen");
			break;
		case LOGIN_SCREEN:
			urlToReturn.append("loginscreen");
			break;
		// Any unlisted page number is reported as the settings screen; for example, pageNumber 9
		// yields the same tag as SETTINGS_SCREEN.
		default:
			urlToReturn.append("settingsscreen");
			break;
		}
		urlToReturn.append("&category=" + mAppName + "&po_sitetype=plus&po_source=app&ns_channel=nieuws_informatie&ns_webdir=" + mAppName
				+ "&po_merk=video.nederland1&kro_domein=" + mAppName);
		return urlToReturn.toString();
	}

	@Override
	public String getRequestIdentifier() {
		return "";
	}

	@Override
	public void onStartRequest() {
		// No specific implementation needed for now

	}

	@Override
	public void parseResult(String result, EIBaseApiResponse response) {
		// No specific implementation needed for now
	}

	@Override
	public void onRequestSuccess(EIBaseApiResponse response) {
		// The null cast gives listeners a null returnValues array, so they receive no parsed data.
		getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, (Object[]) null);
	}

	@Override
	public void onRequestFailed(EIBaseApiResponse response) {
		getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
	}

}
