/*
 * Builds Android AlertDialog instances from string resource ids and returns them without showing
 * them, so the caller must still call show(). Three general builders set the title, message,
 * buttons and cancelability. The remaining methods are shortcuts that fill in the shared info or
 * error title and the app_dialog_positive label, each delegating to a single-button builder. One
 * OnClickListener is shared by all buttons of a dialog and tells them apart by its which argument;
 * a null listener still lets each button dismiss the dialog.
 */
package nl.selvador.kro.aaaui.application.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;

import nl.selvador.kro.aaaui.application.R;

public class KRODialogManager {

  /**
   * Single-button dialog, with its button in the neutral slot. When cancelable is false the back
   * key cannot close the dialog, so the button is the only way out.
   */
  public static Dialog createAlertDialog(Activity activity, int titleResId, int messageResId, int buttonResId, boolean cancelable, OnClickListener buttonListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(titleResId);
    builder.setMessage(messageResId);
    builder.setNeutralButton(buttonResId, buttonListener);
    builder.setCancelable(cancelable);
    return builder.create();
  }

  /**
   * The cancel choice uses the neutral slot, not the negative one, so the listener sees
   * BUTTON_POSITIVE for confirm and BUTTON_NEUTRAL for cancel.
   */
  public static Dialog createConfirmDialog(Activity activity, int titleResId, int messageResId, int confirmButtonResId, int cancelButtonResId, boolean cancelable, OnClickListener buttonListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(titleResId);
    builder.setMessage(messageResId);
    builder.setPositiveButton(confirmButtonResId, buttonListener);
    builder.setNeutralButton(cancelButtonResId, buttonListener);
    builder.setCancelable(cancelable);
    return builder.create();
  }

  public static Dialog createAlertDialog(Activity activity, int titleResId, int messageResId, int buttonPositiveResId, int buttonNeutralResId, int buttonNegativeResId, boolean cancelable, OnClickListener buttonListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(titleResId);
    builder.setMessage(messageResId);
    builder.setPositiveButton(buttonPositiveResId, buttonListener);
    builder.setNeutralButton(buttonNeutralResId, buttonListener);
    builder.setNegativeButton(buttonNegativeResId, buttonListener);
    builder.setCancelable(cancelable);
    return builder.create();
  }

  /**
   * Same as the resource-id single-button builder, but takes the message as text, for messages
   * built at run time.
   */
  public static Dialog createAlertDialog(Activity activity, int titleResId, String message, int buttonResId, boolean cancelable, OnClickListener buttonListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(titleResId);
    builder.setMessage(message);
    builder.setNeutralButton(buttonResId, buttonListener);
    builder.setCancelable(cancelable);
    return builder.create();
  }

  public static Dialog createAlertInfoDialog(Activity activity, int messageResId) {
    return createAlertDialog(activity, R.string.app_dialog_info_title, messageResId, R.string.app_dialog_positive, true, null);
  }

  public static Dialog createAlertInfoDialog(Activity activity, int titleResId, int messageResId) {
    return createAlertDialog(activity, titleResId, messageResId, R.string.app_dialog_positive, true, null);
  }

  public static Dialog createAlertInfoDialog(Activity activity, int titleResId, String message) {
    return createAlertDialog(activity, titleResId, message, R.string.app_dialog_positive, true, null);
  }

  /**
   * Never cancelable, so the user must press the button, and the given listener, which may react
   * to that press, is the one path out.
   */
  public static Dialog createErrorAlertDialog(Activity activity, int messageResId, OnClickListener listener) {
    return createAlertDialog(activity, R.string.app_dialog_error_title, messageResId, R.string.app_dialog_positive, false, listener);
  }

  public static Dialog createInfoAlertDialog(Activity activity, int messageResId, boolean cancelable, OnClickListener listener) {
    return createAlertDialog(activity, R.string.app_dialog_info_title, messageResId, R.string.app_dialog_positive, cancelable, listener);
  }

  public static Dialog createAlertErrorDialog(Activity activity, int errorStringResId) {
    return createAlertDialog(activity, R.string.app_dialog_error_title, errorStringResId, R.string.app_dialog_positive, true, null);
  }

  public static Dialog createAlertErrorDialog(Activity activity, String errorMessage) {
    return createAlertDialog(activity, R.string.app_dialog_error_title, errorMessage, R.string.app_dialog_positive, true, null);
  }

}
