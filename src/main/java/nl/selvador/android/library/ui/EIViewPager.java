/*
 * ViewPager whose swipe paging can be switched off with setSlidable. onInterceptTouchEvent counts
 * the fingers still down and forwards events to the pager only while it is slidable and has
 * grabbed the gesture. If swiping is disabled mid-gesture, the pager gets a cancel and is not fed
 * again until every finger has lifted.
 */
package nl.selvador.android.library.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Override the ViewPager for enabling and disabling scroll gesture
 */
public class EIViewPager extends ViewPager
{
	private boolean mGrabbed;
	private MotionEvent mLastEvent;
	private int mLivePointerCount;
	private boolean mSlidable;

	public EIViewPager(Context context)
	{
		super(context);

		init(null);
	}

	public EIViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(attrs);

	}

	private void init(AttributeSet attrs)
	{
		mSlidable = true;
		mGrabbed = false;
		mLivePointerCount = 0;
		mLastEvent = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		Log.d("EIPage", "Touches: " + ev.getPointerCount() + ", event: " + ev.getAction() + ", slide: " + mSlidable);

		boolean isHandled = false;

		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				mLivePointerCount = ev.getPointerCount();

				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				mLivePointerCount = 0;

				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				// The lifting pointer is still included in getPointerCount, so one is subtracted:
				// a single-finger UP gives 1 - 1 = 0.
				mLivePointerCount = ev.getPointerCount() - 1;

				break;
			}
			default:
			{
				mLivePointerCount = ev.getPointerCount();
			}
		}

		if (!mSlidable && mGrabbed)
		{
			// A copy is sent as ACTION_CANCEL so the pager drops any drag in progress; only the
			// copy is recycled, and ev is left untouched.
			MotionEvent e = MotionEvent.obtain(ev);
			e.setAction(MotionEvent.ACTION_CANCEL);
			super.onInterceptTouchEvent(e);
			e.recycle();

			// set the grabbed to false
			mGrabbed = false;
		}

		// if no fingers are touching the screen
		if (mLivePointerCount == 0)
		{
			mGrabbed = true;
		}

		if (mSlidable && mGrabbed)
		{
			isHandled = super.onInterceptTouchEvent(ev);
		}

		return isHandled;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean touchHandled;

		if (mSlidable)
		{
			touchHandled = super.onTouchEvent(ev);
		}
		else
		{
			// Returning false while swiping is off leaves the touch unconsumed by the pager.
			touchHandled = false;
		}

		return touchHandled;
	}

	/**
	 * Set if the swipe functionality is enabled/disabled
	 *
	 * @param bool - true to enable swiping
	 */
	public void setSlidable(boolean bool)
	{
		mSlidable = bool;
	}
}
