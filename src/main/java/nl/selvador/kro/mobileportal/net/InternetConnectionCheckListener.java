/*
 * Receives the outcome of an InternetConnectionCheck together with the URL it probed.
 */
package nl.selvador.kro.mobileportal.net;

public interface InternetConnectionCheckListener {
	void internetConnectionStatus(boolean isWorking, String urlString);
}
