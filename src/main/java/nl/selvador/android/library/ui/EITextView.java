/*
 * TextView that sets its typeface from EIFontManager using an integer id read from the EIFont
 * styled attributes in layout XML; views built in code pass null to init and keep the default
 * font.
 */
package nl.selvador.android.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.selvador.android.library.managers.EIFontManager;
import nl.selvador.kro.aaaui.application.R;

/**
 * TextView with regards of the custom font
 */
public class EITextView extends TextView
{
	public EITextView(Context context)
	{
		super(context);

		init(null);
	}

	public EITextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(attrs);
	}

	public EITextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(attrs);
	}

	private void init(final AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.EIFont);

			// read the typeface id
			int type = attributes.getInt(0, 0);
			// The read defaults to 0, which passes the check below, so a view without the
			// attribute gets typeface 0.
			attributes.recycle();

			if (type >= 0)
			{
				// Any exception from the lookup is printed, and the text keeps its current
				// typeface.
				try
				{
					setTypeface(EIFontManager.getInstance().getTypeface(type));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
