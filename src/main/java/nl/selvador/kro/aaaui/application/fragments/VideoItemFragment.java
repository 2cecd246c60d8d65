/*
 * Shows one video from the shared video list, picked by a position argument: cover image, show,
 * season and episode texts, a "new" marker and status icons for locked, streamable, downloadable,
 * downloaded or downloading. onCreateView finds the item through VideoStateManager, binds the
 * views, fills them and sets a tap listener that opens the details screen. While the fragment is
 * resumed, a listener carrying a Messenger is registered with the hosting activity (if it is an
 * IVideoManager), so download messages reach IncomingHandler. Two local broadcast receivers are
 * also registered then, one for "ACTION_LOCK_CHANGED" and one for "ACTION_NEW_CHANGED". Each path
 * ends in updateStatusViews, updateStatusView or updateDownloadProgress, which set the status
 * views.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;
import nl.selvador.kro.aaa.library.video.managers.DownloadService;
import nl.selvador.kro.aaa.library.video.managers.IVideoManager;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaa.library.video.models.VideoManagerListener;
import nl.selvador.kro.aaaui.application.KROAAAApplication;
import nl.selvador.kro.aaaui.application.R;

public class VideoItemFragment extends BaseFragment {

    /**
     * Used as a suffix in the listener name built in onCreateView.
     */
    private final String TAG = "VIDEO_ITEM_FRAGMENT";

    /**
     * Touch points shared with the body's touch listener: the start is stored on ACTION_DOWN and
     * compared with the stop on ACTION_UP.
     */
    private float mStartX;
    private float mStartY;
    private float mStopX;
    private float mStopY;
    /**
     * Largest movement in pixels on either axis for a touch to count as a tap; moving 15 right and
     * 25 down is not a tap, since 25 > 20.
     */
    private float TOUCH_TOLERANCE = 20f;

    private VideoItem mVideoItem;
    /**
     * Stays null when the activity does not implement IVideoManager; then no listener is added and
     * no download messages arrive.
     */
    private IVideoManager mVideoManager;
    private IVideoStateManager mVideoStateManager;
    private VideoManagerListener mListener;
    /**
     * Last progress percentage shown, so IncomingHandler can skip a message that repeats it.
     */
    private int mTotalPercent;

    //video item views
    private LinearLayout mBody;
    private ImageView mCover;
    private TextView mIsNew;
    private TextView mTitle;
    private TextView mEpisodeSeries;
    private TextView mEpisodeTitle;
    private ImageView mSectorOneImage;
    private RelativeLayout mSectorTwoLayout;
    private ImageView mSectorTwoImage;
    private ImageView mSectorPause;
    private ProgressBar mSectorTwoProgress;
    private TextView mSectorTwoProgressValue;

    //Messenger
    private Messenger mMessenger = new Messenger(new IncomingHandler());

    //BroadcastReceiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent content is ignored; any lock change re-evaluates the whole status
            // display.
            updateStatusViews(mVideoItem);

        }
    };

    private BroadcastReceiver mNewOrOldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // Reacts only when the extras hold true under this video's DRM name and the marker
                // is shown, so only a visible marker is re-checked.
                if (intent.getExtras().getBoolean(VideoContentModel.createDRMName(mVideoItem), false) && mIsNew.getVisibility() == View.VISIBLE) {
                    updateStatusView();
                }
            }

        }
    };

    /**
     * The position is stored under "position" and read back in onCreateView by
     * getPositionFromBundle.
     */
    public static VideoItemFragment newInstance(final int position) {
        final VideoItemFragment f = new VideoItemFragment();

        final Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        inflateWithLayout(R.layout.fragment_video_item);

        //get videoitem
        final Bundle bundle = getArguments();
        // Missing arguments or a missing key give position 0.
        int position = getPositionFromBundle(bundle);

        VideoStateManager vsm = VideoStateManager.getInstance(getActivity());
        List<VideoItem> items = vsm.getVideosList();
        // List.get throws IndexOutOfBoundsException if the shared list has no entry at this
        // position.
        mVideoItem = items.get(position);

        //init VideoManagerListener;
        mListener = new VideoManagerListener();
        mListener.messenger = mMessenger;
        // Joining the video's DRM name with TAG gives each video's fragment its own listener name.
        mListener.name = VideoContentModel.createDRMName(mVideoItem) + TAG;

        //VideoManager is the current activity, if it implements IVideoManager
        try {
            // A failed cast leaves mVideoManager null, and onResume and onPause then skip the
            // listener calls.
            mVideoManager = (IVideoManager)getActivity();
        }
        catch(ClassCastException cce) {
        }

        mVideoStateManager = VideoStateManager.getInstance(getActivity());

        //init views and set them
        initViews(view);
        // initViews must run first, because these three calls use the view fields it sets.
        updateStatusViews(mVideoItem);
        setTexts(mVideoItem);
        setImages(mVideoItem);

        //init listeneres
        initListeners(mVideoItem, position);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mVideoManager != null) {
            // Added here and removed in onPause, so download messages arrive only while the
            // fragment is resumed.
            mVideoManager.addListener(mListener);
        }

        // Registered here and unregistered in onPause; keep the two calls paired.
        registerReceiver();

    }

    @Override
    public void onPause() {
        super.onPause();

        if(mVideoManager != null) {
            mVideoManager.removeListener(mListener);
        }

        unregisterReceiver();

    }

    private void initViews(View rootView) {

        mBody = (LinearLayout)rootView.findViewById(R.id.video_item_body);
        mCover = (ImageView)rootView.findViewById(R.id.video_item_cover);
        mIsNew = (TextView)rootView.findViewById(R.id.video_item_is_new);
        mTitle = (TextView)rootView.findViewById(R.id.video_item_title);
        mEpisodeSeries = (TextView)rootView.findViewById(R.id.video_item_episode_series);
        mEpisodeTitle = (TextView)rootView.findViewById(R.id.video_item_episode_title);
        mSectorOneImage = (ImageView)rootView.findViewById(R.id.video_item_sector_one_image);
        mSectorTwoLayout = (RelativeLayout)rootView.findViewById(R.id.video_item_sector_two_layout);
        mSectorTwoImage = (ImageView)rootView.findViewById(R.id.video_item_sector_two_image);
        mSectorPause = (ImageView)rootView.findViewById(R.id.video_item_sector_pause);
        mSectorTwoProgress= (ProgressBar)rootView.findViewById(R.id.video_item_sector_two_progress);
        mSectorTwoProgressValue = (TextView)rootView.findViewById(R.id.video_item_sector_two_progress_value);
    }

    /**
     * Sets the "new" marker, then resets the status views and shows one state. The video state is
     * read from the state manager under the item's DRM name.
     */
    private void updateStatusViews(VideoItem item) {

        boolean isNew = mVideoStateManager.isNew(getActivity(), mVideoItem);

        if(isNew){
            mIsNew.setVisibility(View.VISIBLE);
        }
        else{
            mIsNew.setVisibility(View.INVISIBLE);
        }

        // video state 2 = downloaded, 1 = downloading
        boolean isDownloaded = mVideoStateManager.getVideoState(VideoContentModel.createDRMName(item)) == VideoStateManager.ALREADY_HAVE;
        boolean isDownloading = mVideoStateManager.getVideoState(VideoContentModel.createDRMName(item)) == VideoStateManager.IN_PROGRESS;
        boolean isQueued = false;

        boolean isStreamable = item.isStream();
        boolean isSecure = item.isSecure();
        boolean isLocked = isViewLocked(item);
        boolean isDownloadable = item.isDownloadable();

        // Clears all status views first, so views left by an earlier state do not remain.
        hideStatusViews();

        // A secure item that is locked shows only the lock icon, whatever its download state.
        // Otherwise the chain is the same as for other items: downloading, downloaded, streamable
        // and downloadable, streamable only, downloadable only. When nothing matches, the status
        // views stay hidden.
        if(isSecure) {

            if(isLocked) {
                setVideoLocked();
            }
            else {

                if(isDownloading) {
                    setVideoLoading();
                    // Reading progress from the state manager lets a rebuilt fragment show the
                    // current percentage before any progress message arrives.
                    mTotalPercent = mVideoStateManager.getVideoLoadingProgress(VideoContentModel.createDRMName(item));
                    updateDownloadProgress(mTotalPercent);
                }
                else if(isQueued) {
                    setVideoLoading();
                }
                else if(isDownloaded){
                    setVideoDownloded();
                }
                else if(isStreamable && isDownloadable) {
                    setVideoStreamAndDownloadable();
                }
                else if(isStreamable) {
                    setVideoStreamabled();
                }
                else if(isDownloadable) {
                    setVideoDownlodabled();
                }

            }
        }
        else {

            // The same priority chain as the unlocked secure case.
            if(isDownloading) {
                setVideoLoading();
                mTotalPercent = mVideoStateManager.getVideoLoadingProgress(VideoContentModel.createDRMName(item));
                updateDownloadProgress(mTotalPercent);
            }
            else if(isQueued) {
                setVideoLoading();
            }
            else if(isDownloaded) {
                setVideoDownloded();
            }
            else if(isStreamable && isDownloadable) {
                setVideoStreamAndDownloadable();
            }
            else if(isStreamable) {
                setVideoStreamabled();
            }
            else if(isDownloadable) {
                setVideoDownlodabled();
            }

        }

    }

    /**
     * mSectorPause is not reset here; each setVideo* method sets it.
     */
    private void hideStatusViews() {
        mSectorOneImage.setVisibility(View.GONE);
        mSectorTwoLayout.setVisibility(View.GONE);
        mSectorTwoImage.setVisibility(View.INVISIBLE);
        mSectorTwoProgress.setVisibility(View.INVISIBLE);
        mSectorTwoProgressValue.setVisibility(View.INVISIBLE);
    }

    /**
     * 0 shows the pause image and clears the text. Values from just above 0 to below 100 hide the
     * pause image and show the whole percentage, so 42.7 is shown as "42%" because the cast
     * truncates. 100 or more changes nothing. The null checks skip the update before the views and
     * item are set.
     */
    public void updateDownloadProgress(final float percents) {
        if(mSectorTwoProgressValue != null && mVideoItem != null) {
            if(percents == 0f) {
                mSectorPause.setImageResource(R.drawable.loader_pause);
                mSectorPause.setVisibility(View.VISIBLE);
                mSectorTwoProgressValue.setText("");
            }
            else if(percents < 100) {
                mSectorPause.setImageResource(0);
                mSectorPause.setVisibility(View.INVISIBLE);
                mSectorTwoProgressValue.setText((int)percents + "%");
            }
        }
    }

    private void initListeners(final VideoItem item, final int position) {
        // Returning true consumes every event on the body, so taps are found here and not through
        // a click listener.
        mBody.setOnTouchListener(new View.OnTouchListener() {
            // Event time, in milliseconds, of the last tap that was accepted; kept per listener.
            private long lastUPTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = motionEvent.getX();
                        mStartY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mStopX = motionEvent.getX();
                        mStopY = motionEvent.getY();

                        float dx = Math.abs(mStopX - mStartX);
                        float dy = Math.abs(mStopY - mStartY);

                        // Accepted as a tap only if both axes moved no more than TOUCH_TOLERANCE.
                        if (dx <= TOUCH_TOLERANCE && dy <= TOUCH_TOLERANCE) {

                            long curTime = motionEvent.getEventTime();
                            // Ignores taps within 2000 ms of the last accepted one. With an
                            // accepted tap at 10000, a tap at 11500 is dropped and one at 12100
                            // opens the details. Only accepted taps reset lastUPTime.
                            if (curTime - lastUPTime > 2000) {
                                lastUPTime = motionEvent.getEventTime();
                                bodyOnClick(item, position);
                            }

                        }
                        break;
                }
                return true;
            }
        });
    }

    private void bodyOnClick(final VideoItem item, final int position) {
        // Logs the videos screen page, then shows the details fragment for the same list position
        // in the fullscreen container.
        KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix)).logPage(SiteStatRequest.VIDEOS_SCREEN);
        showFragment(nl.selvador.kro.aaaui.application.fragments.VideoDetailsFragment.newInstance(position), true, R.id.main_fullscreen_body);
    }


    private int getPositionFromBundle(final Bundle bundle) {
        int position = 0;
        if(bundle != null && bundle.containsKey("position")){
            position = bundle.getInt("position");
        }
        return position;
    }

    private void setImages(final VideoItem videoItem) {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Kept as a float so the height/width ratio below is not integer division; 9 and 16 give
        // 0.5625, not 0.
        final float photoWidth = getResources().getInteger(R.integer.kro_photo_width);
        final int[] dimensions = Utils.getPictureDimensions(display, 1f, (float)getResources().getInteger(R.integer.kro_photo_height) / photoWidth);

        // Asks for the image at the size computed for this display.
        String urlImage = Utils.getDimensionsUrl(videoItem.getUrlImage(), dimensions[0], dimensions[1], false);

        //set image view params first
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimensions[0], dimensions[1]);
        mCover.setLayoutParams(params);

        ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
        // Set before displayImage so the placeholder applies to this request.
        imageLoader.setStubResource(R.drawable.placeholder_logo);

        imageLoader.displayImage(urlImage, mCover, dimensions[0]);

    }

    private void setTexts(final VideoItem videoItem) {
        mTitle.setText(videoItem.getShowInfo().getTitle());
        String episodeSeriesString;
        // An empty season title falls back to the season label plus sequence + 1, so sequence 0
        // shows as season 1.
        if(videoItem.getSeasonInfo().getTitle().length() > 0) {
            episodeSeriesString = videoItem.getSeasonInfo().getTitle();
        }
        else {
            episodeSeriesString = getString(R.string.video_item_season) + " " + (videoItem.getSeasonInfo().getSequence() + 1);
        }

        mEpisodeSeries.setText(episodeSeriesString);
        mEpisodeTitle.setText(videoItem.getTitle());
    }

    /**
     * Locked only when the item is secure and the customer hash is empty; a non-secure item is
     * never locked.
     */
    private boolean isViewLocked(final VideoItem item) {
        KROAAAApplication app = (KROAAAApplication)getActivity().getApplication();
        String customerHash = app.getCustomerHash();
        boolean isLocked = item.isSecure() && customerHash.length() == 0;
        return isLocked;
    }

    /**
     * Refreshes only the "new" marker and leaves the status icons as they are.
     */
    private void updateStatusView() {
        boolean isNew = mVideoStateManager.isNew(getActivity(), mVideoItem);

        if(isNew){
            mIsNew.setVisibility(View.VISIBLE);
        }
        else{
            mIsNew.setVisibility(View.INVISIBLE);
        }
    }

    private void registerReceiver() {
        // These action strings must match the ones the senders broadcast, or the receivers never
        // fire.
        IntentFilter filter = new IntentFilter("ACTION_LOCK_CHANGED");
        IntentFilter filterNewOrOld = new IntentFilter("ACTION_NEW_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewOrOldReceiver, filterNewOrOld);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewOrOldReceiver);
    }

    /**
     * Lock icon in sector two, and the progress parts hidden.
     */
    private void setVideoLocked() {
        mSectorTwoImage.setVisibility(View.VISIBLE);
        mSectorTwoImage.setBackgroundResource(R.drawable.icon_locked);
        mSectorOneImage.setVisibility(View.GONE);
        mSectorPause.setVisibility(View.GONE);
        mSectorTwoProgress.setVisibility(View.GONE);
        mSectorTwoProgressValue.setVisibility(View.GONE);
    }

    /**
     * Shows the progress parts; updateDownloadProgress then decides between the pause image and
     * the percentage text.
     */
    private void setVideoLoading() {
        mSectorOneImage.setVisibility(View.GONE);
        mSectorTwoImage.setVisibility(View.GONE);
        mSectorTwoLayout.setVisibility(View.VISIBLE);
        mSectorPause.setVisibility(View.VISIBLE);
        mSectorTwoProgress.setVisibility(View.VISIBLE);
        mSectorTwoProgressValue.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as the downloadable and downloaded states; only the sector two drawable differs.
     */
    private void setVideoStreamabled() {
        mSectorTwoImage.setVisibility(View.VISIBLE);
        mSectorTwoImage.setBackgroundResource(R.drawable.icon_streamable);
        mSectorOneImage.setVisibility(View.GONE);
        mSectorPause.setVisibility(View.GONE);
        mSectorTwoProgress.setVisibility(View.GONE);
        mSectorTwoProgressValue.setVisibility(View.GONE);
    }

    private void setVideoDownlodabled() {
        mSectorTwoImage.setVisibility(View.VISIBLE);
        mSectorTwoImage.setBackgroundResource(R.drawable.icon_downloadable);
        mSectorOneImage.setVisibility(View.GONE);
        mSectorPause.setVisibility(View.GONE);
        mSectorTwoProgress.setVisibility(View.GONE);
        mSectorTwoProgressValue.setVisibility(View.GONE);
    }

    private void setVideoDownloded() {
        mSectorTwoImage.setVisibility(View.VISIBLE);
        mSectorTwoImage.setBackgroundResource(R.drawable.icon_downloaded);
        mSectorOneImage.setVisibility(View.GONE);
        mSectorPause.setVisibility(View.GONE);
        mSectorTwoProgress.setVisibility(View.GONE);
        mSectorTwoProgressValue.setVisibility(View.GONE);
    }

    /**
     * Streamable icon in sector one and downloadable icon in sector two.
     */
    private void setVideoStreamAndDownloadable() {
        mSectorTwoImage.setVisibility(View.VISIBLE);
        mSectorTwoImage.setBackgroundResource(R.drawable.icon_downloadable);
        mSectorOneImage.setVisibility(View.VISIBLE);
        mSectorOneImage.setBackgroundResource(R.drawable.icon_streamable);
        mSectorPause.setVisibility(View.GONE);
        mSectorTwoProgress.setVisibility(View.GONE);
        mSectorTwoProgressValue.setVisibility(View.GONE);
    }

    /**
     * Like the stream and downloadable state, but sector two shows the downloaded icon.
     */
    private void setVideoStreamAndDownloaded() {
        mSectorTwoImage.setVisibility(View.VISIBLE);
        mSectorTwoImage.setBackgroundResource(R.drawable.icon_downloaded);
        mSectorOneImage.setVisibility(View.VISIBLE);
        mSectorOneImage.setBackgroundResource(R.drawable.icon_streamable);
        mSectorPause.setVisibility(View.GONE);
        mSectorTwoProgress.setVisibility(View.GONE);
        mSectorTwoProgressValue.setVisibility(View.GONE);
    }

    /**
     * Complete and status messages redraw the whole status. Progress messages redraw only when the
     * percentage changes, so 40, 40, 41 cause two updates.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadService.MSG_DOWNLOADCOMPLETE:
                case DownloadService.MSG_DOWNLOADSTATUS:
                    // video state changed: refresh the status icons
                    updateStatusViews(mVideoItem);
                    break;
                case DownloadService.MSG_DOWNLOADPROGRESS:
                    // download progress update
                    Bundle bundle = msg.getData();
                    // Bundle.getInt returns 0 when the key is missing, which shows the pause
                    // state.
                    int percent = bundle.getInt("percent");

                    if(mTotalPercent != percent) {
                        mTotalPercent = percent;
                        updateDownloadProgress(mTotalPercent);
                    }
                    break;
                default:
                    // Other message codes go to the default Handler handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
