/*
 * Callback for slider events, where onSliderEvent receives one of the five EVENT_ integer codes
 * declared here, told apart only by value.
 */
package nl.selvador.kro.mobileportal.interfaces;

public interface IKROSliderListener {
	
	/**
	 * The codes run from 1 to 5, so a listener can switch on them directly.
	 */
	public static final int EVENT_SLIDER_CLOSED			= 1;
	public static final int EVENT_SLIDER_OPENED			= 2;
	public static final int EVENT_BOUNCE_ANIMATION_FINISHED	= 3;
	public static final int EVENT_SLIDER_START_SCROLL 	= 4;
	public static final int EVENT_SLIDER_END_SCROLL			= 5;

	public void onSliderEvent(int event);

}
