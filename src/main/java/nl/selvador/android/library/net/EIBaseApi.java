/*
 * Runs API requests one at a time from a queue in arrival order. pushTask queues a request and
 * starts it if none is running. The request reports back through this object's listener methods,
 * which pass each event to every registered listener. On success or failure they also call
 * requestReady, which clears the running flag and starts the next request, so a request that never
 * reports completion holds up all later ones.
 */
package nl.selvador.android.library.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nl.selvador.android.library.net.requests.EIBaseApiRequest;

public class EIBaseApi implements EIBaseApiRequestListener {

	/**
	 * Each call on this list locks itself, but reading the head and then removing it takes two
	 * calls, so those steps also lock on the list to act as one.
	 */
	private List<EIBaseApiRequest> requestQueue = Collections.synchronizedList(new LinkedList<EIBaseApiRequest>());
	/**
	 * Set when a request is executed and cleared by requestReady; while it is set, pushTask only
	 * queues.
	 */
	private boolean isTaskRunning = false;
	private EICookieManager cookieManager = new EICookieManager();
	private Context mContext;

	private List<EIBaseApiRequestListener> listeners = new ArrayList<EIBaseApiRequestListener>();

	public EIBaseApi(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void pushTask(EIBaseApiRequest request) {
		synchronized (requestQueue) {
			requestQueue.add(request);
		}
		runNextRequest();
	}

	/**
	 * Removes and returns the head of the queue, or null when the queue is empty.
	 */
	private EIBaseApiRequest takeRequest() {
		synchronized (requestQueue) {
			EIBaseApiRequest request = null;
			if (requestQueue.size() > 0) {
				request = requestQueue.get(0);
				requestQueue.remove(request);
			}
			return request;
		}
	}

	private void runNextRequest() {
		if (!isTaskRunning) {
			EIBaseApiRequest request = takeRequest();
			if (request != null) {
				isTaskRunning = true;
				request.execute();
			}
		}
	}

	public void requestReady() {
		isTaskRunning = false;
		runNextRequest();
	}

	public void cancelRequest(EIBaseApiRequest request) {
		// Acts only on a request not yet cancelled, and drops it from the queue if it is still
		// waiting there.
		if (!request.isCancelled()){
			request.cancel(true);
			synchronized (requestQueue) {
				requestQueue.remove(request);
			}
		}
	}

	public void addListener(EIBaseApiRequestListener requestListener) {
		// Adding the same listener again does nothing, so each listener gets one call per event.
		if (!listeners.contains(requestListener)) {
			listeners.add(requestListener);
		}
	}

	public void removeListener(EIBaseApiRequestListener requestListener) {
		listeners.remove(requestListener);
	}

	public EICookieManager getCookieManager() {
		return cookieManager;
	}

	/**
	 * Events loop over this copy, so a listener may add or remove listeners from inside its
	 * callback without disturbing the loop.
	 */
	private ArrayList<EIBaseApiRequestListener> cloneListeners() {
		ArrayList<EIBaseApiRequestListener> clone = new ArrayList<EIBaseApiRequestListener>();
		for (EIBaseApiRequestListener listener : listeners) {
			clone.add(listener);
		}
		return clone;
	}

	@Override
	public void onApiRequestStart(String requestId) {
		ArrayList<EIBaseApiRequestListener> clone = cloneListeners();
		for (EIBaseApiRequestListener listener : clone) {
			listener.onApiRequestStart(requestId);
		}
	}

	@Override
	public void onApiRequestProgress(String requestId, Object... parameters) {
		ArrayList<EIBaseApiRequestListener> clone = cloneListeners();
		for (EIBaseApiRequestListener listener : clone) {
			listener.onApiRequestProgress(requestId, parameters);
		}
	}

	@Override
	public void onApiRequestFinishedSuccessful(String requestId, EIBaseApiResponse response, EIBaseApiRequest request,
			Object... parameters) {
		ArrayList<EIBaseApiRequestListener> clone = cloneListeners();
		for (EIBaseApiRequestListener listener : clone) {
			listener.onApiRequestFinishedSuccessful(requestId, response, request, parameters);
		}
		requestReady();
	}

	@Override
	public void onApiRequestFinishedFailure(String requestId, EIBaseApiResponse response, EIBaseApiRequest request) {
		ArrayList<EIBaseApiRequestListener> clone = cloneListeners();
		for (EIBaseApiRequestListener listener : clone) {
			listener.onApiRequestFinishedFailure(requestId, response, request);
		}
		requestReady();
	}
}
