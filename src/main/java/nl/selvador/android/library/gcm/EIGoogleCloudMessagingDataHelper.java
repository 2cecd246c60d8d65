/*
 * Supplies, from a Context, the GCM sender id and the register and unregister URLs for a
 * registration id.
 */
package nl.selvador.android.library.gcm;

import android.content.Context;

public interface EIGoogleCloudMessagingDataHelper {

	public String createRegistrationUrl(Context context, String gcmRegistrationId);

	public String createUnregistrationUrl(Context context, String gcmRegistrationId);

	public String getSenderId(Context context);

}
