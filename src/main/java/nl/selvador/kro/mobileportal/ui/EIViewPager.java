/*
 * Extends the support ViewPager with a switch that turns off swiping between pages. While the
 * switch is off, touch events are neither intercepted nor consumed, so they reach child views or
 * the parent instead.
 */
package nl.selvador.kro.mobileportal.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EIViewPager extends ViewPager {
	/**
	 * Starts true in init(), so a pager swipes normally until setSlidable(false) is called.
	 */
	private boolean mSlidable;
	
	public EIViewPager(Context context) {
		super(context);
		init(null);
	}

	public EIViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) { 
		mSlidable = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here leaves the gesture to child views, so content inside a page stays
		// touchable while paging is off.
		if (mSlidable) {
			return super.onInterceptTouchEvent(ev);
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSlidable) {
			return super.onTouchEvent(ev);
		}
		
		return false;
	}

    public void setSlidable(boolean slidable) {
        this.mSlidable = slidable;
    }
}
