/*
 * Adds nothing to SlidingDrawer and forwards both constructors; layout inflation calls the
 * two-argument one.
 */
package nl.selvador.kro.mobileportal.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mobile portal's drawer, as kro_slider inflates it.
 */
public class KROSlidingDrawer extends SlidingDrawer {

	public KROSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KROSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
