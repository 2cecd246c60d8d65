/*
 * Rebuilds every bullet view from scratch whenever the count, the current page or either drawable
 * changes, so the setters can be called in any order. Pages are counted from 0, and a current page
 * outside 0..count-1 leaves every bullet inactive.
 */
package nl.selvador.android.library.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of bullets, one per page; the current page shows the active drawable.
 */
public class PageControl extends LinearLayout
{
	private int mPageCount;
	private int mCurrentPage;
	private Drawable mActiveDrawable;
	private Drawable mInactiveDrawable;

	public PageControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setPageCount(int pageCount)
	{
		mPageCount = pageCount;
		update();
	}

	public void setCurrentPage(int currentPage)
	{
		mCurrentPage = currentPage;
		update();
	}

	public void setActiveDrawable(Drawable activeDrawable)
	{
		mActiveDrawable = activeDrawable;
		update();
	}

	public void setInactiveDrawable(Drawable inactiveDrawable)
	{
		mInactiveDrawable = inactiveDrawable;
		update();
	}

	private void update()
	{
		// Clearing first keeps the number of children equal to mPageCount.
		removeAllViews();
		// Each bullet gets 3 dp on each side, so bullets sit 6 dp apart; at density 2 that is 6
		// pixels per side.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mPageCount; i++)
		{
			ImageView bullet = new ImageView(getContext());
			// A null drawable shows nothing for that bullet.
			bullet.setImageDrawable(i == mCurrentPage ? mActiveDrawable : mInactiveDrawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			addView(bullet, params);
		}
	}
}
