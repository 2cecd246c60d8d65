/*
 * Runs the splash screen: each resume starts a connection check, and its result decides between
 * online startup and offline mode. When connected and data download is allowed, runStartupTasks
 * queues font loading, video and tip downloads and a delay on a StartupManager, and
 * onFinishedStartupTasks reads the downloaded lists back from the task fields. Offline paths show
 * an info dialog, and its click starts the app offline. Both routes end in startApp, which
 * finishes the activity with RESULT_OK, while a failed download instead leaves it open behind an
 * error dialog.
 */
package nl.selvador.kro.aaaui.application.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import nl.selvador.android.library.gcm.EIGoogleCloudMessagingManager;
import nl.selvador.android.library.gcm.KROGoogleMessagingDataHelper;
import nl.selvador.android.library.managers.StartupManager;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.startuptask.TaskDelay;
import nl.selvador.android.library.startuptask.TaskLoadFonts;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.net.startuptask.TaskConnectionCheck;
import nl.selvador.kro.aaa.library.net.startuptask.TaskGetTips;
import nl.selvador.kro.aaa.library.net.startuptask.TaskGetVideos;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;
import nl.selvador.kro.aaa.library.video.managers.IVideoMergeManager;
import nl.selvador.kro.aaa.library.video.managers.VideoMergeManager;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.managers.KRODialogManager;

public class SplashscreenActivity extends Activity implements StartupManager.OnStartupManagerFinished, TaskConnectionCheck.OnCheckListener
{
  private StartupManager mStartupManager;
  /**
   * Kept as fields so onFinishedStartupTasks can read their results; they are only assigned when
   * runStartupTasks is allowed to start.
   */
  private TaskGetTips mTaskGetTips;
  private TaskGetVideos mTaskGetVideos;
  /**
   * Replaced on every resume; onPause detaches this activity from the instance created by the
   * latest resume.
   */
  private TaskConnectionCheck mConnectionCheckTask;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splashscreen);

    // if first launch enable 3G by default
    boolean isFirstLaunch = Utils.isFirstLaunch(this);
    // Only the first launch stores the 3G permission as true and clears the flag, so later
    // launches keep whatever value has been saved since.
    if(isFirstLaunch)
    {
      Utils.saveThreeGPermission(this, true);
      Utils.setFirstLaunch(this, false);
    }

    // initialize Bugsense crash reporting
    String bugSenseCode = getString(R.string.bugsense_code);
    BugSenseHandler.setup(this, bugSenseCode);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Running the check here rather than in onCreate means every return to the activity starts a
    // fresh connection check.
    checkConnection();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    mConnectionCheckTask.removeListener(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    GCMRegistrar.onDestroy(getApplicationContext());
  }

  @Override
  public void onFinishedStartupTasks()
  {
    // get videos and tips out of tasks
    ArrayList<VideoItem> videoItems = mTaskGetVideos.getVideoItemsList();
    ArrayList<TipItem> tipItems = mTaskGetTips.getTipItemsList();

    // check if retrieval of data was successful
    if(videoItems != null && tipItems != null)
    {
      IVideoMergeManager vmm = new VideoMergeManager(this, videoItems);
      vmm.doMerge();

      boolean isOffLine = false;
      startApp(isOffLine);
    }
    else
    {
      // The error dialog has no listener, so the activity stays open and startApp is not reached
      // on this path.
      showGenericErrorDialog();
    }
  }

  @Override
  public void onConnectionChecked(boolean isConnected)
  {
    if(isConnected)
    {
      // The splash page view is logged only when the connection check succeeded.
      KROAAAApi.getInstance(this, getString(R.string.api_suffix)).logPage(SiteStatRequest.SPLASH_SCREEN);

      // let's run initial startup tasks
      if(!runStartupTasks())
      {
        // use offline mode if user didn't permit fetching data with celular network (3g)
        boolean isOffLine = true;
        // Download is not allowed here, so nothing was queued; startApp is called right away
        // instead of waiting for the dialog's button.
        Dialog alert = KRODialogManager.createInfoAlertDialog(this, R.string.app_dialog_info_mode_offline, false, mNoInternetAlertListener);
        alert.show();
        startApp(isOffLine);
      }
    }
    else
    {
      // use offline mode if user is not connected to internet
      Dialog alert = KRODialogManager.createInfoAlertDialog(this, R.string.app_dialog_info_mode_offline, false, mNoInternetAlertListener);
      // Unlike the branch above, the app is started only when the user taps the dialog's button,
      // through mNoInternetAlertListener.
      alert.show();
    }
  }

  /**
   * Shared by both offline dialogs; a tap starts the app in offline mode.
   */
  private DialogInterface.OnClickListener mNoInternetAlertListener = new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      boolean isOffLine = true;
      startApp(isOffLine);
    }
  };

  private void checkConnection()
  {
    // The connectivity probe targets this fixed URL, and its outcome arrives in
    // onConnectionChecked.
    mConnectionCheckTask = new TaskConnectionCheck(this, "http://google.com");
    mConnectionCheckTask.addListener(this);
    mConnectionCheckTask.execute();
  }

  /**
   * Returns false without registering or queuing anything when data download is not allowed;
   * otherwise it registers for cloud messaging, queues the startup tasks and returns true.
   */
  private boolean runStartupTasks()
  {
    boolean couldStart = false;

    boolean isDataDownloadAllowed = Utils.isDataDownloadAllowed(this);
    if(isDataDownloadAllowed)
    {
      couldStart = true;

      // setup GCM
      EIGoogleCloudMessagingManager gcmManager = new EIGoogleCloudMessagingManager(getApplication(), getString(R.string.gcm_sender_id), new KROGoogleMessagingDataHelper());
      gcmManager.register(getApplicationContext());

      // initialize startup manager and add tasks that need to run at startup
      mStartupManager = new StartupManager(this);
      // The listener must be set before run so completion reaches onFinishedStartupTasks.
      mStartupManager.setListener(this);

      TaskLoadFonts loadFontsTask = new TaskLoadFonts(this);
      TaskDelay delayTask = new TaskDelay(this, 1000);

      mStartupManager.addTask(loadFontsTask);
      mTaskGetVideos = new TaskGetVideos(this, getString(R.string.api_suffix));
      mTaskGetTips = new TaskGetTips(this, getString(R.string.api_suffix));

      // order to start
      mStartupManager.addTask(mTaskGetVideos);
      mStartupManager.addTask(mTaskGetTips);

      // order to finish
      mStartupManager.addTask(delayTask);
      mStartupManager.run();
    }

    return couldStart;
  }

  private void startApp(boolean isOffLine)
  {
    // Any activity waiting on this one for a result receives RESULT_OK.
    setResult(Activity.RESULT_OK);
    finish();
  }

  private void showGenericErrorDialog()
  {
    Dialog alert = KRODialogManager.createAlertInfoDialog(this,
        R.string.app_dialog_error_title,
        R.string.app_dialog_generic_error_message);
    alert.show();
  }
}
