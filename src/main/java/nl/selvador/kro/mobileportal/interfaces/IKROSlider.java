/*
 * Contract for a component that exposes a KROSlidingDrawer, runs a bounce animation, reports
 * whether it is open or has bounced, and accepts an IKROSliderListener.
 */
package nl.selvador.kro.mobileportal.interfaces;

import nl.selvador.kro.mobileportal.widget.KROSlidingDrawer;

public interface IKROSlider {
	
	public KROSlidingDrawer getSlider();
	public void setSliderEventListener(IKROSliderListener sliderEventListener);

	public void animateBounce();
	public void onBounceAnimationFinished();
	public boolean hasBouncedOnce();
	public boolean isOpened();
	public void setBounceEnabled(boolean isBounceEnabled);
	public void closeSlider();
}
