/*
 * Startup task that fetches videos through the shared API instance for one suffix and keeps the
 * parsed items. init stores the suffix, registers the task as a listener and returns the request.
 * finished removes the listener using that stored suffix, so it must come after init. Unlike the
 * tips task, nothing here is cached.
 */
package nl.selvador.kro.aaa.library.net.startuptask;

import android.content.Context;

import java.util.ArrayList;

import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.android.library.startuptask.BaseStartupAPITask;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.net.requests.GetVideosApiRequest;

public class TaskGetVideos extends BaseStartupAPITask implements EIBaseApiRequestListener {

	/**
	 * Null until a matching success callback arrives; then a new list, replaced on each such
	 * callback.
	 */
	private ArrayList<VideoItem> mVideoItemsList = null;

	private String mApiSuffix;

	public TaskGetVideos(Context context, String apiSuffix) {
		super(context, apiSuffix);
	}

	@Override
	public EIBaseApiRequest init(String initParam) {
		mApiSuffix = initParam;
		KROAAAApi.getInstance(getContext(), mApiSuffix).addListener(this);
		return new GetVideosApiRequest(KROAAAApi.getInstance(getContext(), mApiSuffix), getContext(), mApiSuffix);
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
		// Other requests on the shared API instance also report here; only the videos identifier
		// is handled.
		if (requestIdentifier.compareTo(GetVideosApiRequest.REQUEST_IDENTIFIER_GET_VIDEOS) == 0) {
			mVideoItemsList = new ArrayList<VideoItem>();
			// Only the first value is type-checked, yet each one is cast, so all must be
			// VideoItem. If the check fails, the list stays empty.
			if (returnValues != null && returnValues.length > 0 && returnValues[0] instanceof VideoItem) {
				for (int i = 0; returnValues.length > i; i++) {
					VideoItem tempItem = (VideoItem) returnValues[i];
					mVideoItemsList.add(tempItem);
				}
			}
		}
	}

	@Override
	public void onApiRequestFinishedFailure(String requestIdentifier, EIBaseApiResponse response, EIBaseApiRequest request) {
		// No specific implementation needed for now
	}

	// Getters
	public ArrayList<VideoItem> getVideoItemsList() {
		return mVideoItemsList;
	}

}
