/*
 * Builds one AppPromotion per element of the body's results array. When the request succeeds it
 * hands the list to the api; a failure passes on only the response.
 */
package nl.selvador.kro.mobileportal.net.requests;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.mobileportal.models.AppPromotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the promoted apps for Android; the method name is also the identifier that listeners compare.
 */
public class GetAppsApiRequest extends KROMPBaseApiRequest {

	public static final String REQUEST_IDENTIFIER_GET_APPS = "apps/device/android";

	/**
	 * parseResult fills this list and nothing clears it, so parsing the same request twice adds
	 * the items again.
	 */
	private List<AppPromotion> mAppsList = new ArrayList<AppPromotion>();

	public GetAppsApiRequest(EIBaseApi api, Context context) {
		super(api, context);
	}

	@Override
	public String getRequestIdentifier() {
		return REQUEST_IDENTIFIER_GET_APPS;
	}

	@Override
	public String getMethodName() {
		return REQUEST_IDENTIFIER_GET_APPS;
	}

	@Override
	public void onStartRequest() {

	}

	@Override
	public void parseResult(String json, EIBaseApiResponse response) {
		// A null or empty body returns without setting success, so the response keeps its default
		// and counts as failed.
		if ((json != null) && (json.length() > 0)) {
			try {
				// A missing or non-array results key throws JSONException and marks the response
				// failed; objects added before a bad element stay in the list.
				JSONArray resultsJA = new JSONObject(json).getJSONArray("results");
				for (int i = 0; i < resultsJA.length(); i++) {
					AppPromotion app = new AppPromotion();
					app.parseJson(resultsJA.getJSONObject(i));
					mAppsList.add(app);
				}
				response.setResponseSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				response.setResponseSuccess(false);
			}
		}
	}

	@Override
	public void onRequestSuccess(EIBaseApiResponse response) {
		// toArray gives an Object[], so receivers cast each element to AppPromotion.
		getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, mAppsList.toArray());
	}

	@Override
	public void onRequestFailed(EIBaseApiResponse response) {
		getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
	}
}
