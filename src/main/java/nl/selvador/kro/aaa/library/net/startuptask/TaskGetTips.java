/*
 * Startup task that fetches tips through the shared API instance for one suffix and keeps the
 * parsed items. init stores the suffix, registers this task as a listener on that instance and
 * returns the request. The API then reports back through the callbacks below, and finished
 * unregisters the listener. finished uses the suffix stored by init, so init must run first.
 */
package nl.selvador.kro.aaa.library.net.startuptask;

import android.content.Context;

import java.util.ArrayList;

import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.android.library.startuptask.BaseStartupAPITask;
import nl.selvador.kro.aaa.library.managers.CachingManager;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.net.requests.GetTipsApiRequest;

public class TaskGetTips extends BaseStartupAPITask implements EIBaseApiRequestListener {

	/**
	 * Stays null until a matching success callback arrives. After that it is a fresh list, empty
	 * when the response carried no tips.
	 */
	private ArrayList<TipItem> mTipItemsList = null;

	private String mApiSuffix;

	public TaskGetTips(Context context, String apiSuffix) {
		super(context, apiSuffix);
	}

	@Override
	public EIBaseApiRequest init(String initParam) {
		mApiSuffix = initParam;
		KROAAAApi.getInstance(getContext(), mApiSuffix).addListener(this);
		return new GetTipsApiRequest(KROAAAApi.getInstance(getContext(), mApiSuffix), getContext(), mApiSuffix);
	}

	@Override
	public boolean finished() {
		KROAAAApi.getInstance(getContext(), mApiSuffix).removeListener(this);
		return super.finished();
	}

	@Override
	public void onApiRequestStart(String requestIdentifier) {
		// No specific implementation needed for now
	}

	@Override
	public void onApiRequestProgress(String requestIdentifier, Object... args) {
		// No specific implementation needed for now
	}

	@Override
	public void onApiRequestFinishedSuccessful(String requestIdentifier, EIBaseApiResponse response, EIBaseApiRequest request, Object... returnValues) {
		// The listener sits on a shared API instance, so callbacks for other requests also arrive
		// here and are ignored.
		if (requestIdentifier.compareTo(GetTipsApiRequest.REQUEST_IDENTIFIER_GET_TIPS) == 0) {
			mTipItemsList = new ArrayList<TipItem>();
			// Only the first value is type-checked, but every value is cast, so all must be
			// TipItem. The raw response is cached only when at least one tip came back.
			if (returnValues != null && returnValues.length > 0 && returnValues[0] instanceof TipItem) {
				for (int i = 0; returnValues.length > i; i++) {
					TipItem tempItem = (TipItem) returnValues[i];
					mTipItemsList.add(tempItem);
				}
				CachingManager.saveResponse(getContext().getApplicationContext(), GetTipsApiRequest.REQUEST_IDENTIFIER_GET_TIPS, response.getResponseData());
			}
		}
	}

	@Override
	public void onApiRequestFinishedFailure(String requestIdentifier, EIBaseApiResponse response, EIBaseApiRequest request) {
		// No specific implementation needed for now
	}

	// Getters
	public ArrayList<TipItem> getTipItemsList() {
		return mTipItemsList;
	}

}
