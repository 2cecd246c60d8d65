/*
 * Shared constants: tap tolerances, the image loader folder name, a timer key, and integer codes
 * that select a font style from the font manager.
 */
package nl.selvador.kro.mobileportal;

public class AppDefinitions {
  
  public static final float TOUCH_TOLERANCE = 20;
  public static final int TOUCH_TOLERANCE_NEWS = 10;
  public static final String LOADER_FOLDER = "MobilePortalImages";
  public static final String SCROLL_NEWS_TIMER = "SCROLL_NEWS_TIMER";
  
  //Font styles
  public static final Integer EXTRABOLD = 0;
  public static final Integer BOLD = 1;
  public static final Integer REGULAR = 2;
  public static final Integer SEMI_BOLD = 3;
  
}
