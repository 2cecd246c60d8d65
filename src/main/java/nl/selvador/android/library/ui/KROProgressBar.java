/*
 * Passes the horizontal style attribute so a determinate bar is drawn, and progress values are
 * read against a max of 100.
 */
package nl.selvador.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar from 0 to 100.
 */
public class KROProgressBar extends ProgressBar
{
	public KROProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
	}
}
