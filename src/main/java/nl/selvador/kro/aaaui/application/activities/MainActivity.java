/*
 * Runs the main screen: paged carousels of videos and tips with page indicators, unwatched-count
 * badges and a preferences button. Lists and counts are fetched from VideoStateManager and the
 * adapters rebuilt on every onResume, while the selected pages live in static fields. Each start
 * either launches the splash screen for a result or binds DownloadService and registers local
 * receivers; onStop undoes both. Fragments use the IVideoManager methods, which become Messenger
 * messages to the service, and register named listeners; service replies and local status messages
 * are relayed to listeners whose name starts with the message's name.
 */
package nl.selvador.kro.aaaui.application.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nl.selvador.android.library.activities.BaseFragmentActivity;
import nl.selvador.android.library.managers.StartupManager;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.ui.PageControl;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.net.startuptask.TaskGetTips;
import nl.selvador.kro.aaa.library.net.startuptask.TaskGetVideos;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;
import nl.selvador.kro.aaa.library.video.managers.DownloadService;
import nl.selvador.kro.aaa.library.video.managers.IVideoManager;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaa.library.video.models.VideoManagerListener;
import nl.selvador.kro.aaaui.application.AppDefinitions;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.adapters.TipsCarouselAdapter;
import nl.selvador.kro.aaaui.application.adapters.VideosCarouselAdapter;
import nl.selvador.kro.aaaui.application.fragments.PreferencesFragment;
import nl.selvador.kro.aaaui.application.managers.KRODialogManager;
import nl.selvador.kro.mobileportal.KROSlider;
import nl.selvador.kro.mobileportal.interfaces.IKROSlider;
import nl.selvador.kro.mobileportal.interfaces.IKROSliderOwner;

import org.json.JSONException;

/**
 * Serves as the IVideoManager for its fragments and as the owner of the slider returned by
 * getKROSlider; onFinishedStartupTasks does nothing.
 */
public class MainActivity extends BaseFragmentActivity implements IVideoManager, IKROSliderOwner, StartupManager.OnStartupManagerFinished {

    /**
     * Static, so the last selected video page is shared by every instance in the process and
     * restored by fillVideosPages after the activity is recreated; it starts at the first page.
     */
    private static int    mVideoCurrentPosition = 0;
    private static long mResumeVideoId = -1;

    private static int mTipCurrentPosition = 0;
    private static long mResumeTipId = -1;

    private static boolean mInVideoDetail = false;
    private static boolean mInTipsDetail = false;
    private static boolean mInPreferences = false;

    private List<TipItem> mTips;

    // Listeners
    private List<VideoManagerListener> mFragmentCallBacks = Collections.synchronizedList(new LinkedList<VideoManagerListener>());

    // Layout stuff
    private ViewPager mVideosViewPager;
    private ViewPager mTipsViewPager;



    private VideosCarouselAdapter mVideosCarouselAdapter;

    private PageControl mVideosPageControl;
    private TipsCarouselAdapter mTipsCarouselAdapter;
    private PageControl mTipsPageControl;

    private StartupManager mStartupManager;

    private ImageButton mPreferences;
    private TextView mVideosHeader;
    private TextView mTipsHeader;
    private TextView mNotWatchedVideos;
    private TextView mNotWatchedTips;

    private IVideoStateManager mVideoStateManager;

    private List<VideoItem> mVideos;


    /**
     * mIsBound turns true as soon as bindService is called, while mService stays null until
     * onServiceConnected, so every send also checks mService.
     */
    protected boolean mIsBound = false;
    protected boolean mActivitySelected = false;
    protected Messenger mService = null;
    /**
     * Reply channel handed to the service as replyTo on outgoing messages; its handler is created
     * while the activity is constructed on the main thread, so replies are handled on the UI
     * thread.
     */
    protected Messenger mServiceListener = new Messenger(new IncomingHandler());
    private TaskGetTips mTaskGetTips;
    private TaskGetVideos mTaskGetVideos;
    /**
     * Set in onCreate and again at the end of every onStart; only onActivityResult clears it, so
     * only the next onStart binds the service and registers receivers instead of launching the
     * splash screen.
     */
    private boolean mShouldShowSplashscreen;


    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder so this activity can send Message objects to the service.
            mService = new Messenger(service);
            try {
                // Registration goes out first with our replyTo, before any other message on this
                // connection. The resume request is repeated here because onResume may have run
                // while mService was still null.
                Message msg = Message.obtain(null, DownloadService.MSG_REGISTER_CLIENT);
                msg.replyTo = mServiceListener;
                mService.send(msg);

                tryResumeDownload();

            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // With the reference cleared, tryResumeDownload, beginDownload, cancelDownload and
            // sendWifiOnly send nothing until the service connects again; mIsBound stays true.
            mService = null;
        }
    };
    private KROSlider slider;



    /**
     * Runs on local broadcasts of ACTION_NEW_CHANGED or ACTION_NEW_TIP_CHANGED while registered,
     * between the binding path of onStart and onStop; it rereads both counts and updates the
     * badges' text and visibility.
     */
    private BroadcastReceiver mNewOrOldReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mNotWatchedVideos.setText(mVideoStateManager.getNewVideoCount() + "");
            mNotWatchedTips.setText(mVideoStateManager.getNewTipsCount() + "");
            updateNotWatchedState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShouldShowSplashscreen = true;
        setContentView(R.layout.activity_main);

        slider = (KROSlider)findViewById(R.id.kro_slider);

        // The views must be looked up first, because setWidgetParams and refreshInterface use
        // them.
        initWidgets();
        setWidgetParams();

        refreshInterface();

        initListeners();

    }

    /**
     * Builds new adapters over freshly fetched lists every time it runs, once in onCreate and
     * again on each onResume, then restores the saved carousel pages and refreshes the unwatched
     * badges.
     */
    private void refreshInterface() {
        FragmentManager fm = getSupportFragmentManager();

        mVideoStateManager = VideoStateManager.getInstance(this);
        mVideoStateManager.instanceInit(this);

        mVideos = mVideoStateManager.getVideosList();
        mTips = mVideoStateManager.getTipsList();

        mVideosCarouselAdapter = new VideosCarouselAdapter(fm, mVideos);
        mTipsCarouselAdapter = new TipsCarouselAdapter(fm, mTips);

        mVideosViewPager.setAdapter(mVideosCarouselAdapter);
        mTipsViewPager.setAdapter(mTipsCarouselAdapter);

        mVideosViewPager.setOnPageChangeListener(new VideoPageChangeListener());
        mTipsViewPager.setOnPageChangeListener(new TipPageChangeListener());

        fillVideosPages();
        fillTipsPages();

        updateNotWatchedState();
        mNotWatchedVideos.setText(mVideoStateManager.getNewVideoCount() + "");
        mNotWatchedTips.setText(mVideoStateManager.getNewTipsCount() + "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends nothing while mService is still null; onServiceConnected repeats the request once
        // the connection exists.
        tryResumeDownload();

        refreshInterface();

        // Log this page view
        KROAAAApi.getInstance(this, getString(R.string.api_suffix)).logPage(SiteStatRequest.MAIN_SCREEN);

        mActivitySelected = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the splash path, this start neither binds the service nor registers the receivers.
        if(mShouldShowSplashscreen) {
            startActivityForResult(new Intent(this, SplashscreenActivity.class), 0);

        } else  {
            doBindService();
            registerReceiver();
        }
        // Re-armed on every start, so only a start that follows onActivityResult skips the splash.
        mShouldShowSplashscreen = true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; any return clears the flag.
        mShouldShowSplashscreen = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver();

        // doUnbindService calls unbindService whenever mIsBound is set, and unbindService throws
        // IllegalArgumentException for a connection the system does not hold, so any failure here
        // is logged instead of thrown from onStop.
        try {
            doUnbindService();
        } catch (Throwable t) {
            Log.e("MainActivity", "Failed to unbind from the service", t);
        }
    }

    @Override
    public void onFinishedStartupTasks() {
    }

    public void setSelected(boolean selected) {
        this.mActivitySelected = selected;
    }

    /**
     * Jumps without animation and stores the position in the static field that the next
     * refreshInterface restores.
     */
    public void setVideoCurrentPosition(int position) {
        mVideoCurrentPosition = position;
        mVideosViewPager.setCurrentItem(position, false);
    }

    public void setTipCurrentPosition(int position) {
        mTipCurrentPosition = position;
        mTipsViewPager.setCurrentItem(position, false);
    }


    private void initWidgets() {

        mVideosViewPager = (ViewPager)findViewById(R.id.main_videos_viewpager);
        mVideosPageControl = (PageControl)findViewById(R.id.main_videos_pagecontrol);
        mTipsViewPager = (ViewPager)findViewById(R.id.main_tips_viewpager);
        mTipsPageControl = (PageControl)findViewById(R.id.main_tips_pagecontrol);

        mPreferences = (ImageButton)findViewById(R.id.main_videos_preferences);

        mVideosHeader = (TextView)findViewById(R.id.main_videos_header);
        mTipsHeader = (TextView)findViewById(R.id.main_tips_header);

        mNotWatchedVideos = (TextView)findViewById(R.id.main_videos_not_watched);
        mNotWatchedTips = (TextView)findViewById(R.id.main_tips_not_watched);
    }

    private void setWidgetParams() {

        Display display = getWindowManager().getDefaultDisplay();
        float width = getResources().getInteger(R.integer.kro_photo_width);
        float height = getResources().getInteger(R.integer.kro_photo_height);

        // Both values are floats, so the division keeps its fraction: a height of 9 over a width
        // of 16 gives 0.5625 rather than 0.
        float ratio = height/width;

        int[] scaledDimensions = Utils.getPictureDimensions(display, 1F, ratio);

        // Index 1 of the returned dimensions becomes the pager height at full parent width; only
        // the videos pager is resized.
        mVideosViewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledDimensions[1]));

    }

    private void initListeners() {

        mPreferences.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getSupportFragmentManager().beginTransaction();

                showFragmentWithAnimation(new PreferencesFragment(), true, R.id.main_fullscreen_additional_body,
                        R.anim.preferences_slide_enter, R.anim.preferences_slide_exit, R.anim.preferences_slide_pop_enter, R.anim.preferences_slide_pop_exit);

            }
        });
    }

    /**
     * The page count is set even for an empty list; the indicator drawables, the current item and
     * the highlighted page are applied only when there is at least one video, using the statically
     * saved position.
     */
    private void fillVideosPages() {

        mVideosPageControl.setPageCount(mVideos.size());

        if (mVideos.size() > 0) {

            mVideosPageControl.setActiveDrawable(getResources().getDrawable(R.drawable.bullets_purple));
            mVideosPageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.bullets_grey));
            mVideosViewPager.setCurrentItem(mVideoCurrentPosition);
            changeVideosPage(mVideoCurrentPosition);
        }

        mVideosCarouselAdapter.notifyDataSetChanged();

    }

    /**
     * Same steps as fillVideosPages, applied to the tips pager and its indicator.
     */
    private void fillTipsPages() {

        mTipsPageControl.setPageCount(mTips.size());

        if (mTips.size() > 0) {

            mTipsPageControl.setActiveDrawable(getResources().getDrawable(R.drawable.bullets_purple));
            mTipsPageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.bullets_grey));
            mTipsViewPager.setCurrentItem(mTipCurrentPosition);
            changeTipsPage(mTipCurrentPosition);
        }

        mTipsCarouselAdapter.notifyDataSetChanged();

    }

    private void updateNotWatchedState() {

        // Any nonzero count shows the badge.
        boolean hasNotWatchedVideos = mVideoStateManager.getNewVideoCount() != 0;
        boolean hasNotWatchedTips = mVideoStateManager.getNewTipsCount() != 0;

        if (hasNotWatchedVideos) {
            mNotWatchedVideos.setVisibility(View.VISIBLE);
        }

        else {
            // INVISIBLE hides the badge but keeps its space in the layout, unlike GONE.
            mNotWatchedVideos.setVisibility(View.INVISIBLE);
        }

        if (hasNotWatchedTips) {
            mNotWatchedTips.setVisibility(View.VISIBLE);
        }

        else {
            mNotWatchedTips.setVisibility(View.INVISIBLE);
        }

    }

    private void changeVideosPage(int position) {

        mVideosPageControl.setCurrentPage(position);
    }

    private void changeTipsPage(int position) {

        mTipsPageControl.setCurrentPage(position);
    }

    public IKROSlider getKROSlider() {
        return slider;
    }

    // VideoManager implementations
    @Override
    public void loadVideo(VideoItem modelToLoad) {

        VideoContentModel model = VideoStateManager.createContentModel(getApplicationContext(), modelToLoad);

        // MSG_ADD goes out only while bound and connected, but the status message below is
        // broadcast to the listeners either way.
        beginDownload(model);
        Message m = Message.obtain(null, DownloadService.MSG_DOWNLOADSTATUS);
        Bundle b = new Bundle();
        // broadcast selects listeners by this value, so only those whose name starts with
        // model.drmname receive the message.
        b.putString("name", model.drmname);
        m.setData(b);
        broadcast(m);
    }

    @Override
    public void deleteVideo(VideoItem modelToDelete) {

        // Removes the file and the "already have" record locally, then sends the same status
        // notification so matching listeners refresh.
        VideoContentModel model = VideoStateManager.createContentModel(getApplicationContext(), modelToDelete);

        mVideoStateManager.deleteFile(this, model);
        mVideoStateManager.removeFromAlreadyHave(this, model);

        Message m = Message.obtain(null, DownloadService.MSG_DOWNLOADSTATUS);
        Bundle b = new Bundle();
        b.putString("name", model.drmname);
        m.setData(b);
        broadcast(m);
    }

    @Override
    public void cancelVideo(VideoItem modelToCancel) {
        // Asks the service to remove the download, then deleteVideo removes the local file and
        // record and notifies listeners; deleteVideo builds the content model again.
        VideoContentModel model = VideoStateManager.createContentModel(getApplicationContext(), modelToCancel);
        cancelDownload(model);
        deleteVideo(modelToCancel);
    }

    @Override
    public void setWifiOnly(boolean wifiOnly){
        // Forwarded only while bound and connected; otherwise the setting is dropped.
        sendWifiOnly(wifiOnly);
    }

    @Override
    public void addListener(VideoManagerListener listener) {
        // There is no duplicate check, so the same name can be added more than once.
        mFragmentCallBacks.add(listener);
    }

    @Override
    public void removeListener(VideoManagerListener listener) {
        // Matches by name ignoring case, not by object, and removes at most the first match; an
        // unknown name leaves the list unchanged.
        for (int i = 0; i < mFragmentCallBacks.size(); ++i) {
            VideoManagerListener tempListener = mFragmentCallBacks.get(i);
            if (tempListener.name.equalsIgnoreCase(listener.name)) {
                mFragmentCallBacks.remove(i);
                break;
            }
        }
    }

    // Download stuff
    private void displayDownloadException(Message msg) {
        // The message content is not read; every such reply shows the dialog.
        Dialog d = KRODialogManager.createAlertErrorDialog(this, R.string.app_dialog_error_no_diskspace_message);
        d.show();
    }

    void doBindService() {
        //Start & bind service...
        boolean result =  bindService(new Intent(this,
                DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
        Log.i("DRM", "Binding download service: " + result);
        // Set whatever bindService returned.
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            Log.i("DRM", "Unbinding download service");
            // The unregister message with our replyTo is sent only while connected, and before
            // unbinding so it still reaches the service.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, DownloadService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mServiceListener;
                    mService.send(msg);
                } catch (RemoteException e) {}
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    private void tryResumeDownload() {

        // A RemoteException from this request is only logged.
        Message msg = Message.obtain(null, DownloadService.MSG_TRY_RESUME_DOWNLOAD);

        try {
            if (mService != null) {
                mService.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void beginDownload(VideoContentModel m) {
        // Both checks are needed: mIsBound is true from the bindService call on, but mService is
        // null before onServiceConnected and after onServiceDisconnected, and in either case the
        // request is dropped without notice.
        if (mIsBound && mService != null) {
            try {
                Message msg = Message.obtain(null, DownloadService.MSG_ADD);
                msg.replyTo = mServiceListener;
                Bundle b = new Bundle();
                // The model travels as a JSON string under the key "model"; if createJson throws
                // JSONException, nothing is sent.
                b.putString("model", m.createJson());
                msg.setData(b);
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelDownload(VideoContentModel m) {
        if (mIsBound && mService != null) {
            try {
                // Same message shape as in beginDownload, but with MSG_REMOVE.
                Message msg = Message.obtain(null, DownloadService.MSG_REMOVE);
                msg.replyTo = mServiceListener;
                Bundle b = new Bundle();
                b.putString("model", m.createJson());
                msg.setData(b);
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendWifiOnly(boolean wifiOnly) {
        if (mIsBound && mService != null) {
            try {
                Message msg = Message.obtain(null, DownloadService.MSG_SET_WIFI_ONLY);
                msg.replyTo = mServiceListener;
                Bundle b = new Bundle();

                // The flag travels under the key "wifi".
                b.putBoolean("wifi", wifiOnly);

                msg.setData(b);

                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivers the message to each listener whose name starts with the message's "name" value, so
     * "clip" reaches listeners named "clip" and "clip_detail"; listeners without a messenger are
     * skipped.
     */
    public void broadcast(Message message) {
        String drmName = message.getData().getString("name");
        try {
            for (VideoManagerListener listener : mFragmentCallBacks) {
                if (listener.name.startsWith(drmName)) {
                    if (listener.messenger != null) {
                        // A sent Message belongs to the receiving queue and cannot be sent again,
                        // so a fresh copy is made for the next match.
                        listener.messenger.send(message);
                        message = Message.obtain(message);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a RemoteException from one listener or a missing name, ends
            // the loop, so the remaining listeners get nothing.
            e.printStackTrace();
        }
    }

    /**
     * One receiver instance serves both actions.
     */
    private void registerReceiver() {

        IntentFilter filterNewOrOldVideo = new IntentFilter(
                AppDefinitions.ACTION_NEW_CHANGED);
        IntentFilter filterNewOrOldTip = new IntentFilter(
                AppDefinitions.ACTION_NEW_TIP_CHANGED);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mNewOrOldReceiver, filterNewOrOldVideo);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mNewOrOldReceiver, filterNewOrOldTip);
    }

    private void unregisterReceiver() {

        // A single call removes the receiver from both filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mNewOrOldReceiver);
    }

    // Incoming messages from download service
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The handler's message is recycled after handleMessage returns, so completion, status and
            // progress messages are forwarded as copies.
            switch (msg.what) {
                case DownloadService.MSG_DOWNLOADCOMPLETE:
                case DownloadService.MSG_DOWNLOADSTATUS:
                case DownloadService.MSG_DOWNLOADPROGRESS:
                    broadcast(Message.obtain(msg));
                    break;
                case DownloadService.MSG_EXCEPTION_NO_DISKSPACE:
                    displayDownloadException(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Keeps the static position and the indicator in step with swipes; the two scroll callbacks do
     * nothing.
     */
    private class VideoPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Saved statically so that refreshInterface, which runs on each onResume, reopens this
            // page.
            mVideoCurrentPosition = position;
            changeVideosPage(position);
        }
    }

    private class TipPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Saved statically so that fillTipsPages reopens this tip after a refresh.
            mTipCurrentPosition = position;
            changeTipsPage(position);
        }
    }
}
