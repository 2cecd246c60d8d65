/*
 * Shared entry point for the app's network calls, kept as one instance. Each public call builds a
 * request from the stored context and API suffix, queues it with pushTask and returns it so the
 * caller can keep a handle to it.
 */
package nl.selvador.kro.aaa.library.net;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.kro.aaa.library.net.requests.GetVideoStreamApiRequest;
import nl.selvador.kro.aaa.library.net.requests.GetVideosApiRequest;
import nl.selvador.kro.aaa.library.net.requests.MarkTipApiRequest;
import nl.selvador.kro.aaa.library.net.requests.MarkVideoApiRequest;
import nl.selvador.kro.aaa.library.net.requests.RegisterCustomerApiRequest;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;

public class KROAAAApi extends EIBaseApi
{
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static KROAAAApi	mInstance;
	private String				mApiSuffix;

	private KROAAAApi(Context pContext, String pApiSuffix)
	{
		super(pContext);

		mApiSuffix = pApiSuffix;
	}

	/**
	 * Only the first call uses pApiSuffix; later calls ignore it and just swap in the new context,
	 * so the suffix stays fixed for the life of the instance.
	 */
	public static KROAAAApi getInstance(Context pContext, String pApiSuffix)
	{
		if (mInstance == null)
		{
			mInstance = new KROAAAApi(pContext, pApiSuffix);
		}
		else
		{
			mInstance.setContext(pContext);
		}

		return mInstance;
	}

	public EIBaseApiRequest getVideosList()
	{
		EIBaseApiRequest task = new GetVideosApiRequest(this, getContext(), mApiSuffix);
		pushTask(task);
		return task;
	}

	public EIBaseApiRequest getVideoStream(String pDeviceToken, String pVideoID)
	{
		EIBaseApiRequest task = new GetVideoStreamApiRequest(this, getContext(), mApiSuffix, pDeviceToken, pVideoID);
		pushTask(task);
		return task;
	}

	public EIBaseApiRequest registerCustomer(String pMemberID, String pPostalCode, String pDeviceToken)
	{
		EIBaseApiRequest task = new RegisterCustomerApiRequest(this, getContext(), mApiSuffix, pMemberID, pPostalCode,
				pDeviceToken);
		pushTask(task);
		return task;
	}

	public EIBaseApiRequest markVideo(String pDeviceToken, String pVideoID)
	{
		EIBaseApiRequest task = new MarkVideoApiRequest(this, getContext(), mApiSuffix, pDeviceToken, pVideoID);
		pushTask(task);
		return task;
	}

	public EIBaseApiRequest markTip(String pDeviceToken, String pTipID)
	{
		EIBaseApiRequest task = new MarkTipApiRequest(this, getContext(), mApiSuffix, pDeviceToken, pTipID);
		pushTask(task);
		return task;
	}
	
	/**
	 * Turns the API suffix into an application name for SiteStatRequest, e.g.
	 * "application/detective" becomes "detective" and then "detectives", while any other suffix
	 * just loses its "application/" prefix.
	 */
	public EIBaseApiRequest logPage(int pPageNumber)
	{
		String application = mApiSuffix.replace("application/", "");
		
		if(application.equals("detective")){
			application = "detectives";
		}
		
		EIBaseApiRequest task = new SiteStatRequest(this, getContext(), application, pPageNumber);
		pushTask(task);
		return task;
	}
}
