/*
 * Takes the push registration id that GCMRegistrar has stored, or asks for one when none is
 * stored. If the server has not yet been marked as knowing the id, it sends a GET to the URL that
 * the data helper builds, on a new thread. A status below 400 sets the registered-on-server flag,
 * so later calls skip the request. On an error status or an exception the flag stays unset, so the
 * next register() call sends the request again.
 */
package nl.selvador.android.library.gcm;

import android.app.Application;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers the device for push messages and reports its registration id to the app's server,
 * once per id.
 */
public class EIGoogleCloudMessagingManager
{
	private Application mApplication;
	private String mSenderId;
	private EIGoogleCloudMessagingDataHelper mDataHelper;

	public EIGoogleCloudMessagingManager(Application application, String senderId, EIGoogleCloudMessagingDataHelper dataHelper)
	{
		mApplication = application;
		mSenderId = senderId;
		mDataHelper = dataHelper;
	}

	public void register(Context context)
	{
		GCMRegistrar.checkDevice(context);

		String registrationId = GCMRegistrar.getRegistrationId(context);
		if (registrationId.length() == 0)
		{
			GCMRegistrar.register(context, mSenderId);
			// GCMRegistrar.register works asynchronously, so this read can still give an empty id,
			// and then the check below sends nothing on this call.
			registrationId = GCMRegistrar.getRegistrationId(context);
		}

		if (registrationId.length() > 0 && !GCMRegistrar.isRegisteredOnServer(context))
		{
			final String registrationUrl = mDataHelper.createRegistrationUrl(context, registrationId);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HttpURLConnection con = (HttpURLConnection) new URL(registrationUrl).openConnection();
						// Only connecting is bounded, to 5 seconds; reading the response has no
						// timeout set.
						con.setConnectTimeout(5000);
						if (con.getResponseCode() < 400)
						{
							// The flag is stored through the application context, which stays
							// valid however long this thread runs.
							GCMRegistrar.setRegisteredOnServer(mApplication, true);
						}
						con.disconnect();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
