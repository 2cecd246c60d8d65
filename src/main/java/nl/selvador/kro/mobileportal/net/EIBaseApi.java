package nl.selvador.kro.mobileportal.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;

/**
 * A base api class that queues requests, runs them one at a time and relays their events to listeners.
 * 
 */
public class EIBaseApi implements EIBaseApiRequestListener {

	/**
	 * The queue where all requests sit
	 */
	private List<EIBaseApiRequest> requestQueue;

	/**
	 * A flag to indicate that a request is running, only one at a time
	 */
	private boolean isTaskRunning;

	/**
	 * The cookie manager that stores the cookies
	 */
	private EICookieManager cookieManager;

	/**
	 * A list with objects that listen to the progress of all requests
	 */
	private List<EIBaseApiRequestListener> listeners;
	/**
	 * Passed to requests built by subclasses; setContext replaces it, and requests created
	 * afterwards get the new one.
	 */
	private Context context;

	public EIBaseApi(Context context) {
		// Every add, take and remove also locks this list, so a take's get and remove happen as
		// one step.
		this.requestQueue = Collections.synchronizedList(new LinkedList<EIBaseApiRequest>());;
		this.isTaskRunning = false;
		this.cookieManager = new EICookieManager();
		this.listeners = new ArrayList<EIBaseApiRequestListener>();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	//
	// Request handling
	//

	/**
	 * Pushes a task at the end of the queue, will be executed when possible
	 * 
	 * @param theTask
	 *            an EIBaseApiRequest
	 */
	public void pushTask(EIBaseApiRequest theTask) {

		synchronized (requestQueue) {
			requestQueue.add(theTask);
		}

		// Start it right away if nothing is running; otherwise it waits until the running request
		// reports it is done.
		runNextRequest();
	}

	/**
	 * Takes out the next in line
	 * 
	 * @return the next in line, or null if the queue is empty
	 */
	private EIBaseApiRequest takeRequest() {
		EIBaseApiRequest nextInLine = null;
		synchronized (requestQueue) {
			if (requestQueue.size() > 0) {
				// First in, first out: the oldest pushed request runs next.
				nextInLine = requestQueue.get(0);
				requestQueue.remove(nextInLine);
			}

			return nextInLine;
		}

	}

	/**
	 * Runs the next in line
	 */
	private void runNextRequest() {
		if (!isTaskRunning) {

			EIBaseApiRequest newRequest = takeRequest();

			if (newRequest != null) {
				// Set before execute() so that any runNextRequest call made while this request
				// runs leaves the queue alone.
				isTaskRunning = true;
				newRequest.execute();

			}

		}

	}

	/**
	 * indicates a request is ready, run the next in line
	 */
	public void requestReady() {
		// Only the finish callbacks clear this flag. A request that never reaches one of them
		// blocks the queue for good.
		isTaskRunning = false;
		runNextRequest();

	}

	/**
	 * Cancels a request, removes it from the queue
	 * 
	 * @param cancelledRequest
	 *            the request to cancel
	 */
	public void cancelRequest(EIBaseApiRequest cancelledRequest) {
		// A second cancel of the same request does nothing. Removing it from the queue keeps a
		// waiting request from ever starting.
		if (!cancelledRequest.isCancelled()) {
			cancelledRequest.cancel(true);
			synchronized (requestQueue) {
				requestQueue.remove(cancelledRequest);
			}
		}
	}

	//
	// Listener management
	//

	/**
	 * Adds a listener to the event pool
	 * 
	 * @param theListener
	 *            the new listener
	 */
	public void addListener(EIBaseApiRequestListener theListener) {
		listeners.add(theListener);
	}

	/**
	 * Removes listener from the pool
	 * 
	 * @param theListener
	 *            the listener to remove
	 */
	public void removeListener(EIBaseApiRequestListener theListener) {
		listeners.remove(theListener);
	}

	/**
	 * Cookie management and session
	 * 
	 * @return the current cookiemanager
	 */
	public EICookieManager getCookieManager() {
		return cookieManager;
	}

	/**
	 * Copies the list to prevent thread collisions
	 * 
	 * @return the list of listeners
	 */
	private ArrayList<EIBaseApiRequestListener> cloneListeners() {
		// A snapshot, so a listener can add or remove listeners during a callback without breaking
		// the loop over the live list.
		ArrayList<EIBaseApiRequestListener> listenersClone = new ArrayList<EIBaseApiRequestListener>();

		for (EIBaseApiRequestListener listener : listeners) {
			listenersClone.add(listener);
		}

		return listenersClone;
	}

	//
	// Base api Listener events, relays to all listeners
	//

	@Override
	/*
	 * Propagates call to all listeners
	 */
	public void onApiRequestStart(String requestClassName) {

		ArrayList<EIBaseApiRequestListener> clonedListeners = cloneListeners();

		for (EIBaseApiRequestListener listener : clonedListeners) {
			listener.onApiRequestStart(requestClassName);
		}
	}

	@Override
	/*
	 * Propagates call to all listeners
	 */
	public void onApiRequestProgress(String requestClassName, Object... values) {
		ArrayList<EIBaseApiRequestListener> clonedListeners = cloneListeners();

		for (EIBaseApiRequestListener listener : clonedListeners) {
			listener.onApiRequestProgress(requestClassName, values);
		}
	}

	@Override
	/*
	 * Propagates call to all listeners
	 */
	public void onApiRequestFinishedSuccessful(String requestClassName, EIBaseApiResponse response, EIBaseApiRequest request, Object... params) {
		ArrayList<EIBaseApiRequestListener> clonedListeners = cloneListeners();

		for (EIBaseApiRequestListener listener : clonedListeners) {
			listener.onApiRequestFinishedSuccessful(requestClassName, response, request, params);
		}

		// All listeners hear the result before the next queued request starts.
		requestReady();

	}

	@Override
	/*
	 * Propagates call to all listeners
	 */
	public void onApiRequestFinishedFailure(String requestClassName, EIBaseApiResponse response, EIBaseApiRequest request) {
		ArrayList<EIBaseApiRequestListener> clonedListeners = cloneListeners();

		for (EIBaseApiRequestListener listener : clonedListeners) {
			listener.onApiRequestFinishedFailure(requestClassName, response, request);
		}

		requestReady();

	}

}
