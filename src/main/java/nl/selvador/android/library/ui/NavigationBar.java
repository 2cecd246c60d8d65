/*
 * Title bar with a left button, a title and a right button, inflated from ui_navigationbar into
 * this layout. init caches the four child views once, and the setters then change their text,
 * visibility, background and click listeners. titleLeft and convertDpToPixel move the title to the
 * left when the left button is not wanted.
 */
package nl.selvador.android.library.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.selvador.kro.detectives.R;

/**
 * This class mimics the navigationbar on iOS
 *
 */
public class NavigationBar extends RelativeLayout
{
	private RelativeLayout mBodyLayout;
	private Button mLeftButton;
	private Button mRightButton;
	private TextView mTitleView;

	public NavigationBar(Context context)
	{
		super(context);

		init(null);
	}

	public NavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(attrs);
	}

	public NavigationBar(Context context, AttributeSet attrs,
						 int defStyle)
	{
		super(context, attrs, defStyle);

		init(attrs);
	}

	private void init(final AttributeSet attrs)
	{
		// Inflating with this as root adds the layout's views as children, so the findViewById
		// calls below find them.
		inflate(getContext(), R.layout.ui_navigationbar, this);

		mLeftButton = (Button) findViewById(R.id.nav_bar_button_left);
		mRightButton = (Button) findViewById(R.id.nav_bar_button_right);
		mTitleView = (TextView) findViewById(R.id.nav_bar_title);
		mBodyLayout = (RelativeLayout) findViewById(R.id.nav_bar_body);

	}

	public void setNavigationBarTitle(int backgroundImage, String title)
	{
		// An empty title hides the view with GONE, so it takes no space; the body background is
		// set in both cases.
		if (title.length() > 0)
		{
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
		} else
		{
			mTitleView.setVisibility(View.GONE);
		}

		mBodyLayout.setBackgroundResource(backgroundImage);
	}

	public void setNavigationBarTitle(int backgroundImage, int titleID)
	{
		// Only positive ids show a title; zero or a negative id hides it.
		if (titleID > 0)
		{
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(titleID);
		} else
		{
			mTitleView.setVisibility(View.GONE);
		}

		mBodyLayout.setBackgroundResource(backgroundImage);
	}

	public void setRightButton(int backgroundImage, int titleID, OnClickListener clickListener)
	{
		mRightButton.setBackgroundResource(backgroundImage);

		// only show the button if it has a text
		if (titleID != 0)
		{
			mRightButton.setText(titleID);
			mRightButton.setVisibility(View.VISIBLE);
		} else
		{
			mRightButton.setVisibility(View.INVISIBLE);
		}

		mRightButton.setOnClickListener(clickListener);
	}

	public void setLeftButton(int backgroundImage, int titleID, OnClickListener clickListener)
	{
		mLeftButton.setBackgroundResource(backgroundImage);

		// only show the button if it has a text
		if (titleID != 0)
		{
			mLeftButton.setText(titleID);
			mLeftButton.setVisibility(View.VISIBLE);
		} else
		{
			mLeftButton.setVisibility(View.INVISIBLE);
		}

		mLeftButton.setOnClickListener(clickListener);
	}

	public void titleLeft(Context context, float left)
	{
		if (mLeftButton != null && mTitleView != null)
		{
			mLeftButton.setVisibility(View.GONE);
			// The dp offset becomes left padding truncated to whole pixels, e.g. 10.5 dp at 240
			// dpi gives 15.75, padded as 15.
			int px = (int) convertDpToPixel(context, left);
			mTitleView.setPadding(px, 0, 0, 0);
			mTitleView.setGravity(Gravity.LEFT);
		}
	}

	public float convertDpToPixel(Context context, float dp)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is Android's baseline density, so 16 dp at 320 dpi gives 16 × 2 = 32 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
}
