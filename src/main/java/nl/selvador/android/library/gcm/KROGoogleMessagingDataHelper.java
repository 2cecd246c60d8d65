package nl.selvador.android.library.gcm;

import android.content.Context;

import nl.selvador.kro.detectives.R;

public class KROGoogleMessagingDataHelper implements EIGoogleCloudMessagingDataHelper
{

	/**
	 * The string resource is a format pattern, and the registration id fills its first specifier,
	 * so the pattern must contain one.
	 */
	@Override public String createRegistrationUrl(Context context, String gcmRegistrationId)
	{
		// Get the notification url
		String gcmRegisterUrl = context.getString(R.string.gcm_url_register);

		// Fill in the registration id
		String registrationUrl = String.format(gcmRegisterUrl, gcmRegistrationId);

		return registrationUrl;
	}

	/**
	 * Same substitution as registration, using the unregister pattern.
	 */
	@Override public String createUnregistrationUrl(Context context, String gcmRegistrationId)
	{
		// Get the un-notification url
		String gcmUnregisterUrl = context.getString(R.string.gcm_url_unregister);

		// Fill in the registration id
		String unregistrationUrl = String.format(gcmUnregisterUrl, gcmRegistrationId);

		return unregistrationUrl;
	}

	public String getSenderId(Context context){
		return context.getString(R.string.gcm_sender_id);
	}
}
