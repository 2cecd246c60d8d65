/*
 * Sets end truncation in the constructor that layout inflation calls, so every instance declared
 * in XML gets it.
 */
package nl.selvador.android.library.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends text that does not fit its lines with an ellipsis.
 */
public class EIEllipsizingTextView extends TextView
{
	public EIEllipsizingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
