/*
 * Shows a progress dialog styled with OverlayDialog whose only content is a wrap-content
 * ProgressBar. The shorter show overloads forward to the full one with defaults: indeterminate
 * false, cancelable true and no cancel listener.
 */
package nl.selvador.android.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import nl.selvador.kro.detectives.R;

/**
 * Progressbar with own theme
 */
public class EIProgressDialog extends Dialog
{
	public static EIProgressDialog show(Context context, CharSequence title, CharSequence message)
	{
		return show(context, title, message, false);
	}

	public static EIProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate)
	{
		return show(context, title, message, indeterminate, true);
	}

	public static EIProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
	{
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static EIProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		// The dialog is configured, filled and shown before it is returned, so callers receive an
		// already visible dialog to dismiss later.
		EIProgressDialog dialog = new EIProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		// A null listener, the default from the shorter overloads, leaves no cancel callback.
		dialog.setOnCancelListener(cancelListener);

		ProgressBar v = new ProgressBar(context);
		dialog.addContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.show();

		return dialog;
	}

	public EIProgressDialog(Context context)
	{
		super(context, R.style.OverlayDialog);
	}
}
