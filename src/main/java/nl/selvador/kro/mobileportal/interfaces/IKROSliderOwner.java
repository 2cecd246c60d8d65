/*
 * Lets an object hand its IKROSlider to callers through a single getter.
 */
package nl.selvador.kro.mobileportal.interfaces;

public interface IKROSliderOwner {

	public IKROSlider getKROSlider();

}
