/*
 * Shows the details screen for one video, picked by position from the shared VideoStateManager
 * list, and turns that video's state into which action rows are visible: unlock, stream, download,
 * cancel, queue or delete. onCreateView loads the item, binds the views and fills them.
 * updateViewsVisibility runs again when download messages reach the Messenger-backed
 * IncomingHandler or when a lock-change local broadcast arrives, and both hooks are live only
 * between onResume and onPause. Playback goes one of three ways: a stored stream URL, a URL
 * fetched through ODIManager, or a downloaded file served by VideoServer, and each way hands the
 * URL to an external ACTION_VIEW player. Downloads, cancels and deletes go to the hosting
 * activity, used as an IVideoManager, behind parental-control, network and confirmation dialogs.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.List;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.android.library.ui.KROProgressBar;
import nl.selvador.android.library.ui.NavigationBar;
import nl.selvador.kro.aaa.library.ODI.ODIManager;
import nl.selvador.kro.aaa.library.ODI.model.ODIConfiguration;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.models.VideoStreamItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.video.drm.KeyModel;
import nl.selvador.kro.aaa.library.video.drm.PlaybackFileModel;
import nl.selvador.kro.aaa.library.video.drm.VideoServer;
import nl.selvador.kro.aaa.library.video.managers.DownloadService;
import nl.selvador.kro.aaa.library.video.managers.IVideoManager;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaa.library.video.models.VideoManagerListener;
import nl.selvador.kro.aaaui.application.KROAAAApplication;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.activities.MainActivity;
import nl.selvador.kro.aaaui.application.managers.KRODialogManager;

/**
 * Implements EIBaseApiRequestListener so the stream-request callbacks below can receive API
 * events; they react only to the request identifier videos/stream/<id> of this screen's item.
 */
public class VideoDetailsItemFragment extends BaseFragment implements EIBaseApiRequestListener {

    private TextView mDescriptionText;
    private TextView mWeightText;
    private TextView mDurationText;
    private TextView mUnlockText;
    private Button mUnlockButton;
    private ImageView mUnlockCorner;
    private ImageView mThumbnailImage;

    private TextView mProgressText;
    private KROProgressBar mProgressBar;

    private TextView mEpisodeTitleText;
    private TextView mEpisodeSeriesText;

    private TextView mIsNew;

    private LinearLayout mProgressLayout;
    private LinearLayout mUnlockLayout;
    private LinearLayout mStreamLayout;
    private LinearLayout mCancelLayout;
    private LinearLayout mQueueLayout;
    private LinearLayout mDownloadLayout;

    private TextView mStreamText;
    private TextView mQueueText;
    private TextView mCancelText;
    private TextView mDownloadText;
    private TextView mDateText;

    /**
     * Last download percentage drawn on the progress bar. The handler compares new values against
     * it to skip redraws, and startDownload resets it to 0 so a new download does not start from
     * an old percentage.
     */
    private int mTotalPercent;

    private LinearLayout mDeleteLayout;
    private TextView mDeleteText;

    private final String TAG = "VIDEO_DETAILS_ITEM_FRAGMENT";
    private final long MEGABYTE_PARTITION_COEFFICIENT = 1024 * 1024;

    /**
     * Listener registered with the video manager in onResume and removed in onPause, so download
     * messages reach mMessenger only while the screen is resumed.
     */
    private VideoManagerListener mListener;
    private VideoItem mVideoItem;

    /**
     * Stays null when the host activity does not implement IVideoManager, because the cast failure
     * in onCreateView is caught. The resume, pause and startDownload paths check for null before
     * using it.
     */
    private IVideoManager mVideoManager;
    private IVideoStateManager mVideoStateManager;

    /**
     * The handler is built when the fragment object is created, so it uses the looper of the
     * creating thread. For a fragment built on the UI thread, download messages are handled there
     * and may touch views directly.
     */
    private Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Index into VideoStateManager's video list. It is also passed to MembershipFragment so that
     * screen can refer to the same item.
     */
    private int mPosition = 0;

    /**
     * Stores the position under the "position" key, which getPositionFromBundle reads back. Using
     * arguments instead of a constructor parameter keeps the value when the system recreates the
     * fragment with the empty constructor.
     */
    public static VideoDetailsItemFragment newInstance(int position) {
        VideoDetailsItemFragment fragment = new VideoDetailsItemFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public VideoDetailsItemFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The item is looked up again from the shared list on every view creation, so the screen
        // always shows the list entry at mPosition at that moment.
        VideoStateManager vsm = VideoStateManager.getInstance(getActivity());
        List<VideoItem> items = vsm.getVideosList();
        mPosition = getPositionFromBundle(getArguments());
        // List.get throws IndexOutOfBoundsException if the position is outside the current list.
        // The caller must pass a position that is valid for the list VideoStateManager holds when
        // the view is created.
        mVideoItem = items.get(mPosition);

        mListener = new VideoManagerListener();
        mListener.messenger = mMessenger;
        // The name joins the item's DRM name with this fragment's tag, so the listener is specific
        // to this video and this screen.
        mListener.name = VideoContentModel.createDRMName(mVideoItem) + TAG;

        // A ClassCastException is swallowed on purpose here, so a host that is not an
        // IVideoManager leaves mVideoManager null instead of crashing.
        try {
            mVideoManager = (IVideoManager) getActivity();
        } catch(ClassCastException cce) {
        }

        mVideoStateManager = VideoStateManager.getInstance(getActivity());

        // inflateWithLayout runs before initWidgets, because the findViewById lookups in
        // initWidgets are made on rootView after the layout has been added. Visibility is set
        // before the texts, and both need the widgets bound first.
        inflateWithLayout(R.layout.fragment_video_details_item);

        addNavigationBar(mVideoItem);
        initWidgets(rootView);
        updateViewsVisibility(mVideoItem);
        setImages(mVideoItem);
        setButtonClickListeners();
        setTexts(mVideoItem);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and removing in onPause pairs each addListener with exactly one
        // removeListener across the resume–pause cycle.
        if(mVideoManager != null) {
            mVideoManager.addListener(mListener);
        }

        // The lock-change receiver also follows the resume–pause cycle, so lock changes made while
        // the screen was paused are not seen until something else calls updateViewsVisibility
        // again.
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

    /**
     * Returns 0 both when there are no arguments and when the key is missing, so a bare fragment
     * falls back to the first item in the list.
     */
    private int getPositionFromBundle(Bundle bundle) {
        int position = 0;

        if(bundle == null) {
            return position;
        }

        if(bundle.containsKey("position")) {
            position = bundle.getInt("position");
        }

        return position;
    }

    private void initWidgets(View rootView) {
        mDescriptionText = (TextView) rootView.findViewById(R.id.video_details_item_description);
        mEpisodeSeriesText = (TextView) rootView.findViewById(R.id.video_details_item_episode_series);
        mWeightText = (TextView) rootView.findViewById(R.id.video_details_item_size);
        mDurationText = (TextView) rootView.findViewById(R.id.video_details_item_duration);
        mUnlockText = (TextView) rootView.findViewById(R.id.video_details_item_unlock_description);
        mUnlockButton = (Button) rootView.findViewById(R.id.video_details_item_unlock_button);
        mUnlockCorner = (ImageView) rootView.findViewById(R.id.video_details_item_unlock_corner);
        mThumbnailImage = (ImageView) rootView.findViewById(R.id.video_details_item_thumbnail);

        mProgressText = (TextView) rootView.findViewById(R.id.video_details_item_progress_text);
        mProgressBar = (KROProgressBar) rootView.findViewById(R.id.video_details_item_progress_bar);

        mProgressLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_progress_layout);
        mUnlockLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_unlock_layout);
        mStreamLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_stream_layout);
        mCancelLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_cancel_layout);
        mQueueLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_queue_layout);
        mDownloadLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_download_layout);
        mDeleteLayout = (LinearLayout) rootView.findViewById(R.id.video_details_item_delete_layout);

        mIsNew = (TextView) rootView.findViewById(R.id.video_details_item_is_new);

        mStreamText = (TextView) rootView.findViewById(R.id.video_details_item_stream_text);
        mQueueText = (TextView) rootView.findViewById(R.id.video_details_item_queue_text);
        mCancelText = (TextView) rootView.findViewById(R.id.video_details_item_cancel_text);
        mDownloadText = (TextView) rootView.findViewById(R.id.video_details_item_download_text);
        mDeleteText = (TextView) rootView.findViewById(R.id.video_details_item_delete_text);

        mDateText = (TextView) rootView.findViewById(R.id.video_details_item_date);

        mEpisodeTitleText = (TextView) rootView.findViewById(R.id.video_details_item_episode_title);
    }

    /**
     * Cancel, delete and download first check the parental-control flag from
     * Utils.loadParentControl. When it is set, they show only the parental-control dialog and
     * never reach their confirmation or network checks.
     */
    private void setButtonClickListeners() {
        mQueueLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }

        });

        // The cancel dialog only asks for confirmation. The actual cancel happens in
        // mDownloadCancelListener after the state is checked again.
        mCancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(Utils.loadParentControl(getActivity())) {
                    showParentControlDialog();
                } else {
                    showCancelDialog();
                }
            }

        });

        mDeleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(Utils.loadParentControl(getActivity())) {
                    showParentControlDialog();
                } else {
                    showDeleteDialog();
                }
            }

        });

        mStreamLayout.setOnClickListener(new View.OnClickListener() {

            // A fully downloaded video plays from local storage without any network check. Any
            // other state needs streaming and goes through the connectivity rules below.
            @Override
            public void onClick(View view) {

                // state 2: video is fully downloaded
                if(mVideoStateManager.getVideoState(VideoContentModel.createDRMName(mVideoItem)) == VideoStateManager.ALREADY_HAVE) {
                    markItemLikeOld(mVideoItem);
                    updateNewOrOld(mVideoItem);
                    startVideoFromSavedFile(mVideoItem);
                } else {
                    // Both branches stream only when WiFi is connected or connecting. The 3G
                    // permission changes only what happens without WiFi: if permitted, the user
                    // gets a confirmation dialog that can still start the stream; if not, they get
                    // a plain no-WiFi notice. In every path the item is marked as watched and the
                    // new badge is refreshed before playback starts.
                    boolean isThreeGEnabled = Utils.loadThreeGPermission(getActivity());

                    if(isThreeGEnabled) {
                        boolean isWIFIConnected = Utils.isWiFiConnectedOrConnecting(getActivity());

                        if(isWIFIConnected) {
                            markItemLikeOld(mVideoItem);
                            updateNewOrOld(mVideoItem);
                            attemptToPlayVideo(mVideoItem, true);
                        } else {
                            showStreamWithThreeGDialog();
                        }
                    } else {
                        boolean isWIFIConnected = Utils.isWiFiConnectedOrConnecting(getActivity());

                        if(isWIFIConnected) {
                            markItemLikeOld(mVideoItem);
                            updateNewOrOld(mVideoItem);
                            attemptToPlayVideo(mVideoItem, true);
                        } else {
                            showNoWiFiConnectionDialog();
                        }
                    }
                }
            }

        });

        mDownloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(Utils.loadParentControl(getActivity())) {
                    showParentControlDialog();
                } else {
                    boolean threeGPermitted = Utils.loadThreeGPermission(getActivity());
                    boolean threeGAvailable = Utils.is3GConnectedOrConnecting(getActivity());
                    boolean wifiAvailable = Utils.isWiFiConnectedOrConnecting(getActivity());

                    // WiFi wins over 3G. For example, with WiFi off, 3G connected and 3G not
                    // permitted, the user is asked to confirm a 3G download. With both networks
                    // down, the no-WiFi notice is shown whatever the permission setting.
                    if (wifiAvailable) {
                        startDownload();
                    } else if (threeGAvailable) {
                        if (threeGPermitted) {
                            startDownload();
                        } else {
                            showDownloadWithThreeGDialog();
                        }
                    } else {
                        showNoWiFiConnectionDialog();
                    }
                }
            }

        });

        // Opens the membership screen in the full-screen body container and passes the item
        // position and a caller constant, so that screen knows which video and which screen it
        // came from.
        mUnlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showFragment(MembershipFragment.newInstance(mPosition, MembershipFragment.CALLER_VIDEO_DETAILS_ITEM), true, R.id.main_fullscreen_additional_body);
            }

        });
        
        mUnlockCorner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
    }

    /**
     * Makes the shared navigation bar visible and titles it with the show's title, not the episode
     * title, which setTexts puts into mEpisodeTitleText.
     */
    private void addNavigationBar(VideoItem item) {
        setNavigationBarVisibility(View.VISIBLE);
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setNavigationBarTitle(R.drawable.bar, item.getShowInfo().getTitle());
    }

    /**
     * The description is rendered as HTML after <strong> tags are rewritten to <b>.
     * LinkMovementMethod makes any links in it clickable in the TextView.
     */
    private void setTexts(VideoItem item) {
        String description = item.getDescription();
        description = description.replace("<strong>", "<b>");
        description = description.replace("</strong>", "</b>");
        mDescriptionText.setText(Html.fromHtml(description));
        mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        mEpisodeTitleText.setText(item.getTitle());

        String episodeSeriesString = "";

        // A non-empty season title is used as it stands. Otherwise the label is the season string
        // plus the sequence plus one, so sequence 0 is shown as 1.
        if(item.getSeasonInfo().getTitle().length() > 0) {
            episodeSeriesString = item.getSeasonInfo().getTitle();
        } else {
            episodeSeriesString = getString(R.string.video_item_season) + " " + (item.getSeasonInfo().getSequence() + 1L);
        }

        mEpisodeSeriesText.setText(episodeSeriesString);

        // A duration of zero or less gets the zero-duration string, and updateViewsVisibility also
        // makes the view invisible in that case.
        int duration = item.getDuration();

        if(duration > 0) {
            String displayDuration = getFormatDuration(duration, getString(R.string.video_details_item_time_separator));
            mDurationText.setText(displayDuration);
        } else {
            mDurationText.setText(getString(R.string.video_details_item_zero_duration));
        }

        // The size is written for every item, but updateViewsVisibility shows it only for
        // downloadable items with a size of zero or more.
        long bytes = item.getDownloadInfo().getDownloadSize();
        String weight = Utils.formatWeight(bytes, getActivity());
        mWeightText.setText(weight);

        // The end date is filled in under the same conditions (downloadable and a non-empty end
        // date) that make mDateText visible in updateViewsVisibility. In other cases the view
        // keeps whatever text the layout gives it.
        if(item.isDownloadable()) {
            if(item.getDownloadInfo().getDateEnd().length() > 0) {
                String dateEndPrepared = Utils.parseDate(getActivity(), item.getDownloadInfo().getDateEnd(), getString(R.string.video_details_item_date_pattern));
                String dateText = getString(R.string.video_details_item_date_end_prefix) + dateEndPrepared;
                mDateText.setText(dateText);
            }
        }
    }

    /**
     * Sizes the thumbnail to the display width and the aspect ratio from resources, then asks for
     * an image URL scaled to those pixel dimensions, so the downloaded image matches the view it
     * fills.
     */
    @SuppressWarnings("deprecation")
    private void setImages(VideoItem item) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int[] dims = {0, 0};

        float width = (float) getResources().getInteger(R.integer.kro_photo_width);
        float height = (float) getResources().getInteger(R.integer.kro_photo_height);
        // Height divided by width of the configured photo size. For example, 400 and 300 give a
        // factor of 0.75, which the dimension helper applies to the width it computes from the
        // display.
        float heightFactor = height / width;

        dims = Utils.getPictureDimensions(display, 1.0f, heightFactor);
        String scaledUrl = Utils.getDimensionsUrl(item.getUrlImage(), dims[0], dims[1], false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dims[0], dims[1]);
        mThumbnailImage.setLayoutParams(params);

        ImageLoader image = ImageLoader.getInstance(getActivity());
        image.setStubResource(R.drawable.placeholder_logo);
        image.displayImage(scaledUrl, mThumbnailImage, dims[0]);
    }

    /**
     * A video counts as locked only when it is secure and the application's customer hash is
     * present but empty. A null item, a null hash, a non-empty hash or any exception thrown on the
     * way (such as a failing cast of the application) all give false, which leaves the video
     * unlocked.
     */
    private boolean isViewLocked(VideoItem item) {
        boolean isSecure = false;

        if(item == null) {
            return isSecure;
        }

        try {
            if(item.isSecure()) {
                KROAAAApplication application = (KROAAAApplication) getActivity().getApplication();
                String customerHash = application.getCustomerHash();

                if(customerHash != null) {
                    if(customerHash.length() == 0) {
                        isSecure = true;
                    }
                }
            }
        } catch(Exception ex) {
        }

        return isSecure;
    }

    /**
     * Rebuilds the whole action area from the current state. It runs at creation, on download
     * complete or status messages, and on lock-change broadcasts, so it must always start from
     * hideStatusViews rather than relying on earlier visibility.
     */
    private void updateViewsVisibility(VideoItem item) {
        boolean isVideoNew = mVideoStateManager.isNew(getActivity(), mVideoItem);

        if(isVideoNew) {
            mIsNew.setVisibility(View.VISIBLE);
        } else {
            mIsNew.setVisibility(View.INVISIBLE);
        }

        if(item.isDownloadable()) {
            if(item.getDownloadInfo().getDateEnd().length() > 0) {
                mDateText.setVisibility(View.VISIBLE);
            } else {
                mDateText.setVisibility(View.GONE);
            }
        } else {
            mDateText.setVisibility(View.GONE);       
        }

        mDurationText.setVisibility(View.VISIBLE);

        // Visibility is reset to VISIBLE first, so a duration that later becomes positive shows
        // again on a repeat call.
        if(item.getDuration() <= 0) {
            mDurationText.setVisibility(View.INVISIBLE);
        }

        if(item.isDownloadable()) {
            // A size of zero counts as known and stays visible. Only a negative size hides the
            // weight text.
            if(item.getDownloadInfo().getDownloadSize() >= 0) {
                mWeightText.setVisibility(View.VISIBLE);
            } else {
                mWeightText.setVisibility(View.INVISIBLE);
            }
        } else {
            mWeightText.setVisibility(View.INVISIBLE);
        }

        boolean isDownloaded = false;
        boolean isDownloading = false;
        boolean isQueued = false;

        if(isDownloaded(item)) {
            isDownloaded = true;
        }

        if(isDownloading(item)) {
            isDownloading = true;
        }

        boolean isStreamable = item.isStream();
        boolean isProtected = item.isSecure();
        boolean isLocked = isViewLocked(item);
       
        boolean isDownloadable = item.isDownloadable();

        // Everything is hidden first, and the branches below only ever switch views on. The result
        // depends only on the current state, not on what an earlier call showed.
        hideStatusViews();

        // A protected and locked video shows only the unlock layout, whatever its download state.
        // A protected video that is unlocked gets the corner badge and then follows exactly the
        // same rules as an unprotected one.
        if(isProtected) {
            if(isLocked) {
                mUnlockLayout.setVisibility(View.VISIBLE);
            } else {
                mUnlockCorner.setVisibility(View.VISIBLE);

                // The checks are in priority order: an active download wins over every other
                // state, then queued, then downloaded, then streamable, then downloadable. So a
                // video that is both streamable and downloadable but already downloaded shows
                // stream and delete, not download.
                if(isDownloading) {
                    mCancelLayout.setVisibility(View.VISIBLE);

                    mProgressLayout.setVisibility(View.VISIBLE);

                    // The progress is read from the state manager rather than taken from
                    // mTotalPercent, so a screen opened in the middle of a download starts at the
                    // real percentage.
                    int progress = mVideoStateManager.getVideoLoadingProgress((VideoContentModel.createDRMName(item)));
                    mTotalPercent = progress;

                    setProgress(mTotalPercent);

                    if(isStreamable) {
                        mStreamLayout.setVisibility(View.VISIBLE);
                    }
                } else if(isQueued) {
                    mQueueLayout.setVisibility(View.VISIBLE);
                } else if(isDownloaded) {
                    mStreamLayout.setVisibility(View.VISIBLE);
                    mDeleteLayout.setVisibility(View.VISIBLE);
                } else if(isStreamable) {
                    if(isDownloadable) {
                        mStreamLayout.setVisibility(View.VISIBLE);
                        mDownloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        mStreamLayout.setVisibility(View.VISIBLE);
                    }
                } else if(isDownloadable) {
                    mDownloadLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Same cascade as the unlocked protected case above, without the unlock corner.
            if(isDownloading) {
                mCancelLayout.setVisibility(View.VISIBLE);
                mProgressLayout.setVisibility(View.VISIBLE);

                int progress = mVideoStateManager.getVideoLoadingProgress((VideoContentModel.createDRMName(item)));
                mTotalPercent = progress;

                setProgress(mTotalPercent);

                if(isStreamable) {
                    mStreamLayout.setVisibility(View.VISIBLE);
                }
            } else if(isQueued) {
                mQueueLayout.setVisibility(View.VISIBLE);
            } else if(isDownloaded) {
                mStreamLayout.setVisibility(View.VISIBLE);
                mDeleteLayout.setVisibility(View.VISIBLE);
            } else if(isStreamable) {
                if(isDownloadable) {
                    mStreamLayout.setVisibility(View.VISIBLE);
                    mDownloadLayout.setVisibility(View.VISIBLE);
                } else {
                    mStreamLayout.setVisibility(View.VISIBLE);
                }
            } else if(isDownloadable) {
                mDownloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queried by DRM name from the state manager on each call, so the answer reflects the current
     * download state, not a cached one.
     */
    private boolean isDownloaded(VideoItem item) {
        int state = mVideoStateManager.getVideoState(VideoContentModel.createDRMName(item));
        boolean isDownloaded = false;

        if(state == VideoStateManager.ALREADY_HAVE) {
            isDownloaded = true;
        }

        return isDownloaded;
    }

    /**
     * Keyed by the same DRM name as isDownloaded. A video in IN_PROGRESS is reported as
     * downloading even if its progress is still 0.
     */
    private boolean isDownloading(VideoItem item) {
        int state = mVideoStateManager.getVideoState(VideoContentModel.createDRMName(item));
        boolean isDownloading = false;

        if(state == VideoStateManager.IN_PROGRESS) {
            isDownloading = true;
        }

        return isDownloading;
    }

    /**
     * Action layouts use GONE so they take no room. The unlock corner and progress layout use
     * INVISIBLE, so they keep their space and the layout does not shift when they appear.
     */
    private void hideStatusViews() {
        mStreamLayout.setVisibility(View.GONE);
        mCancelLayout.setVisibility(View.GONE);
        mQueueLayout.setVisibility(View.GONE);
        mDownloadLayout.setVisibility(View.GONE);
        mDeleteLayout.setVisibility(View.GONE);
        mUnlockLayout.setVisibility(View.GONE);

        mUnlockCorner.setVisibility(View.INVISIBLE);

        mProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when there is no video manager. Otherwise it shows the progress row at 0
     * percent before asking the manager to load the video, so the bar is visible before the first
     * progress message arrives.
     */
    private void startDownload() {
        if (mVideoManager != null) {
            mTotalPercent = 0;
            mProgressLayout.setVisibility(View.VISIBLE);
            setProgress(mTotalPercent);
            mVideoManager.loadVideo(mVideoItem);
        }
    }

    /**
     * A stored stream URL plays at once. If there is none and mustBeReloaded is true, the URL is
     * fetched through ODIManager. If there is none and mustBeReloaded is false, the unavailable
     * dialog is shown, which stops the API success path (which passes false) from triggering a
     * second fetch.
     */
    private void attemptToPlayVideo(VideoItem item, boolean mustBeReloaded) {
        if (item.getStreamUrl().length() > 0) {
            startVideo(item);
        } else {
            if(mustBeReloaded) {

        		final Context context = getActivity().getApplicationContext();
        		final String secret = context.getString(R.string.odi_secret);
        		final String application = context.getString(R.string.odi_application);
        		String previousUrl = context.getString(R.string.odi_url);
        		// The ODI endpoint is the base URL from resources with "/" and the version string
        		// appended.
        		String currentUrl = previousUrl + "/" + context.getString(R.string.odi_version);
        		final ODIManager odiManager = new ODIManager();
        		odiManager.setConfiguration(new ODIConfiguration(secret, application, currentUrl));
        		
        		final Drawable buttonDrawable = context.getResources().getDrawable(R.drawable.button_stream);
        		// Greys the stream button and disables its layout while the stream is being
        		// prepared, so a second tap cannot start another request. The callback below
        		// restores both.
        		buttonDrawable.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
        		
        		View streamView = mStreamLayout.findViewById(R.id.button_stream_image);
        		streamView.setBackgroundDrawable(buttonDrawable);
                mStreamLayout.setEnabled(false);
                    
        		// The item's external id, not its internal id, identifies the video to ODIManager.
        		// The callback re-enables the button before it checks the result, so the button is
        		// usable again on both success and failure.
        		odiManager.prepareVideoStream(String.valueOf(item.getExternalId()), new Runnable() {
        			
        			public void run() {
                        if(mStreamLayout != null) {
                            mStreamLayout.setEnabled(true);
                            buttonDrawable.setColorFilter(null);
                        }
        				
                        // An empty URL from ODIManager means no stream is available. A non-empty
                        // one is launched only if the fragment still has an activity, because the
                        // user may have left the screen while the stream was being prepared.
                        if(odiManager.getVideoUrl().length() > 0) {

                            if(getActivity() != null) {
                                Intent tostart = new Intent(Intent.ACTION_VIEW);
                                MainActivity mainActivity = (MainActivity)getActivity();
                                mainActivity.setSelected(false);

                                tostart.setDataAndType(Uri.parse(odiManager.getVideoUrl()), "video/*");
                                startActivityForResult(tostart, 0);
                            }
                        } else {
                            showCurrentlyUnavailableDialog();
                        }
        			}
        		}); 
            } else {
                showCurrentlyUnavailableDialog();
            }
        }
    }

    /**
     * Assumes the host is MainActivity. Like every launch path here, it calls setSelected(false)
     * on it before handing the URL to an external video player through ACTION_VIEW.
     */
    private void startVideo(VideoItem item) {
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setSelected(false);

        Intent tostart = new Intent(Intent.ACTION_VIEW);
        tostart.setDataAndType(Uri.parse(item.getStreamUrl()), "video/*");
        startActivityForResult(tostart, 0);
    }

    /**
     * Opens the system wireless settings screen, after the same setSelected(false) call used
     * before the video launches.
     */
    private void callSettingsScreen() {
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setSelected(false);
        Intent openWirelessSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivityForResult(openWirelessSettings, 0);
    }

    /**
     * Registers this fragment with the shared API instance before sending the request, so the
     * start, success and failure callbacks below can match the request identifier. Both finish
     * callbacks call unregisterListener.
     */
    private void getVideoStreamUrl() {
        KROAAAApi kroApi = KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix));
        kroApi.addListener((EIBaseApiRequestListener)this);
        kroApi.getVideoStream(Utils.loadUuid(getActivity()), String.valueOf(mVideoItem.getId()));
    }

    private void unregisterListener() {
        KROAAAApi kroApi = KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix));
        kroApi.removeListener((EIBaseApiRequestListener)this);
    }

    /**
     * compareTo returning 0 is an exact string match against videos/stream/<id>, so events for
     * other requests on the shared API instance are ignored.
     */
    public void onApiRequestStart(String requestIdentifier) {
        if(requestIdentifier.compareTo("videos/stream/" + mVideoItem.getId()) == 0) {
            showProgressDialog(true);
        }
    }

    public void onApiRequestProgress(String requestIdentifier, Object... values) {
    }

    /**
     * The listener is removed and the progress dialog hidden only when values[0] is a
     * VideoStreamItem. A matching success without that payload leaves both as they are.
     */
    public void onApiRequestFinishedSuccessful(String requestIdentifier, EIBaseApiResponse rawData, EIBaseApiRequest request, Object... values) {
        if(requestIdentifier.compareTo("videos/stream/" + mVideoItem.getId()) == 0) {
            if(values != null && values.length > 0) {
                if(values[0] instanceof VideoStreamItem) {
                    showProgressDialog(false);

                    unregisterListener();

                    VideoStreamItem videoStreamItem = (VideoStreamItem)values[0];

                    mVideoItem.setStreamUrl(videoStreamItem.getStreamUrl());

                    // The fetched URL is stored on the shared item, so later taps play it directly
                    // through the first branch of attemptToPlayVideo.
                    attemptToPlayVideo(mVideoItem, false);
                }
            }
        }
    }

    /**
     * A failed stream request closes the progress dialog, removes the listener and shows a
     * connection error.
     */
    public void onApiRequestFinishedFailure(String requestIdentifier, EIBaseApiResponse rawData, EIBaseApiRequest request) {
        if(requestIdentifier.compareTo("videos/stream/" + mVideoItem.getId()) == 0) {
            showProgressDialog(false);

            unregisterListener();

            Dialog alert = KRODialogManager.createAlertErrorDialog(getActivity(), R.string.app_dialog_connection_error_message);
            alert.show();
        }
    }

    /**
     * The confirm dialogs pass a negative label, the shared positive label and a dialog-specific
     * listener. Each listener acts only on BUTTON_NEUTRAL and ignores the positive button.
     */
    private void showDownloadWithThreeGDialog() {
        Dialog d = KRODialogManager.createConfirmDialog(getActivity(), 
                                                        R.string.app_dialog_download_with_three_g_title, 
                                            			R.string.app_dialog_download_with_three_g_message,
                                            			R.string.app_dialog_download_with_three_g_negative,
                                            			R.string.app_dialog_positive,
                                            			false,
                                            			mDownloadWithThreeListener);
        d.show();
    }

    private void showStreamWithThreeGDialog() {
        Dialog d = KRODialogManager.createConfirmDialog(getActivity(),
                                                        R.string.app_dialog_stream_with_three_g_title,
                                                        R.string.app_dialog_stream_with_three_g_message,
                                                        R.string.app_dialog_stream_with_three_g_negative,
                                                        R.string.app_dialog_positive,
                                                        false,
                                                        mStreamWithThreeGListener);
        d.show();
    }

    /**
     * Starts the download only when the neutral button is pressed. The positive button and any
     * other button do nothing.
     */
    private DialogInterface.OnClickListener mDownloadWithThreeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        startDownload();
                        break;
                }
            }
        }

    };

    /**
     * Runs the same steps as the WiFi streaming path (mark as watched, refresh the badge, fetch or
     * play) once the user confirms streaming without WiFi.
     */
    private DialogInterface.OnClickListener mStreamWithThreeGListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        markItemLikeOld(mVideoItem);
                        updateNewOrOld(mVideoItem);
                        attemptToPlayVideo(mVideoItem, true);
                        break;
                }
            }
        }

    };

    private void showDeleteDialog() {
        Dialog d = KRODialogManager.createConfirmDialog(getActivity(),
                                                            R.string.app_dialog_delete_title,
                                                            R.string.app_dialog_delete_message,
                                                            R.string.app_dialog_delete_negative,
                                                            R.string.app_dialog_positive,
                                                            false,
                                                            mDeleteListener);
        d.show();
    }

    /**
     * The state is checked again when the button is pressed, because the download could have been
     * removed while the dialog was open. Deletion happens only if the video is still fully
     * downloaded.
     */
    private DialogInterface.OnClickListener mDeleteListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        if(mVideoStateManager.getVideoState(VideoContentModel.createDRMName(mVideoItem)) == VideoStateManager.ALREADY_HAVE) {
                            mVideoManager.deleteVideo(mVideoItem);
                        }

                        break;
                }
            }
        }

    };

    private void showCancelDialog() {
        Dialog d = KRODialogManager.createConfirmDialog(getActivity(),
                                                            R.string.app_dialog_cancel_download_title,
                                                            R.string.app_dialog_cancel_download_message,
                                                            R.string.app_dialog_cancel_download_negative,
                                                            R.string.app_dialog_positive,
                                                            false,
                                                            mDownloadCancelListener);
        d.show();
    }

    /**
     * Cancels only if the download is still in progress when the user confirms, so a download that
     * finished while the dialog was open is not cancelled.
     */
    private DialogInterface.OnClickListener mDownloadCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        if(mVideoStateManager.getVideoState(VideoContentModel.createDRMName(mVideoItem)) == VideoStateManager.IN_PROGRESS) {
                            mVideoManager.cancelVideo(mVideoItem);
                        }

                        break;
                }
            }
        }

    };

    /**
     * Builds a three-button alert whose clicks go to mNoWiFiListener.
     */
    private void showNoWiFiEnabledDialog() {
        Dialog d = KRODialogManager.createAlertDialog(getActivity(),
                R.string.app_dialog_info_three_g_enabled_title,
                R.string.app_dialog_info_three_g_enabled_message,
                R.string.app_dialog_negative,
                R.string.app_dialog_info_three_g_neutral,
                R.string.app_dialog_info_three_g_positive,
                true,
                mNoWiFiListener
        );
        d.show();
    }

    private void showNoWiFiConnectionDialog() {
        Dialog d = KRODialogManager.createAlertInfoDialog(getActivity(), R.string.app_dialog_info_no_wifi_connection);
        d.show();
    }

    private void showCurrentlyUnavailableDialog() {
        if (getActivity() != null) {
            Dialog d = KRODialogManager.createAlertInfoDialog(getActivity(), R.string.app_dialog_video_error_message);
            d.show();
        }
    }

    /**
     * Negative opens the wireless settings and neutral starts the download. Positive does nothing
     * beyond what the dialog itself does.
     */
    private DialogInterface.OnClickListener mNoWiFiListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                switch (which) {

                    case DialogInterface.BUTTON_NEGATIVE:
                        callSettingsScreen();

                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        startDownload();
                        break;
                }
            }

        }

    };

    /**
     * Listens for the local "ACTION_LOCK_CHANGED" broadcast, so a change in the customer hash can
     * switch the screen between the unlock layout and the normal actions.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_LOCK_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * Rebuilds all visibility instead of only the unlock views, because unlocking can also reveal
     * the download and stream actions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateViewsVisibility(mVideoItem);
        }

    };

    /**
     * Download complete and status messages both rebuild the whole action area. Progress messages
     * only move the progress bar, which keeps frequent updates cheap.
     */
    private class IncomingHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                
                case DownloadService.MSG_DOWNLOADCOMPLETE:
                case DownloadService.MSG_DOWNLOADSTATUS:
                    updateViewsVisibility(mVideoItem);
                    break;

                // download progress update
                case DownloadService.MSG_DOWNLOADPROGRESS:
                    Bundle bundle = msg.getData();
                    // The percentage is read from the message data under "percent". getInt returns
                    // 0 if the key is missing.
                    int percent = bundle.getInt("percent");
                    
                    // Redraws only when the value changes. For example, repeated 42 percent
                    // messages cause one redraw.
                    if(mTotalPercent != percent) {
                        mTotalPercent = percent;
                        setProgress(mTotalPercent);
                    }

                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
            
        }
        
    }

    /**
     * Sets the bar and moves the percentage label so it sits centred over the current progress
     * point, clamped to the screen edges. If the text or bar is not bound it returns at once, and
     * any exception during layout is swallowed.
     */
    private void setProgress(final float percents) {

        if(mProgressText == null || mProgressBar == null) {
            return;
        }

        try {
            mProgressText.setText(((int) percents) + "%");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int currentWidth = display.getWidth();
            float progressWidth = mProgressText.getWidth();
            // The progress point is measured across the whole display width. For example, at width
            // 1080 and 50 percent it is 540.
            float progressXPosition = currentWidth * percents / 100;
            float halfWidth = progressWidth / 2.0f;

            // The label is pinned to the right edge once its centre would pass the screen edge.
            // With width 1080, label width 100 and 98 percent, the point is 1058.4, which is at
            // least 1030, so the left margin is 980.
            if(progressXPosition >= (currentWidth - halfWidth)) {
                layoutParams.setMargins((int)(currentWidth - progressWidth), 0, 0, 0);
                mProgressText.setLayoutParams(layoutParams);
                mProgressBar.setProgress((int)percents);
            } else if(progressXPosition < halfWidth) {
                layoutParams.setMargins(0, 0, 0, 0);
                mProgressText.setLayoutParams(layoutParams);
                mProgressBar.setProgress((int)percents);
            } else {
                // In the middle range the label is centred on the point. With width 1080, label
                // width 100 and 50 percent, the margin is 540 − 50 = 490. Below halfWidth, for
                // example at 2 percent (21.6 < 50), the margin is 0.
                float marginLeftRight = (currentWidth * percents / 100) - halfWidth;
                layoutParams.setMargins((int)marginLeftRight, 0, 0, 0);
                mProgressText.setLayoutParams(layoutParams);
                mProgressBar.setProgress((int)percents);
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Plays the downloaded file through the local VideoServer. The item's stored download key is
     * passed through decryptKey, a fixed string is set as the IV, and the decoded key and the
     * downloaded file's path go to the server. Once the server calls back, its URL goes to an
     * external player.
     */
    private void startVideoFromSavedFile(VideoItem item) {
        String key = "C85C3E6A2828390B";

        VideoServer server = VideoServer.getInstance(getActivity().getApplicationContext());

        String iv = item.getDownloadInfo().getKey();
        // The IV bytes are the UTF-8 encoding of the constant above, and setIV is called before
        // setPlaybackResource, so the server has them before it prepares the file.
        byte[] init = key.getBytes(Charset.forName("UTF-8"));
        byte[] decoded = server.decryptKey(iv, false);
        server.setIV(init);

        KeyModel newKey = new KeyModel();
        newKey.key = decoded;

        // The path comes from the state manager, keyed by the DRM name. This method is only
        // reached when that state is ALREADY_HAVE.
        String videoFromFile = mVideoStateManager.getAlreadyHaveItemPath(VideoContentModel.createDRMName(item));

        PlaybackFileModel assetdrm = new PlaybackFileModel(getActivity().getApplicationContext(),
                                                            newKey,
                                                            videoFromFile);

        // The callback gets the server instance again from the application context, and reads its
        // URL only after the playback resource is ready.
        server.setPlaybackResource(assetdrm, new Runnable() {

            public void run() {
                MainActivity mainActivity = (MainActivity)getActivity();
                // The user may have left the screen while the server was preparing.
                if (mainActivity == null)
                    return;
                mainActivity.setSelected(false);

                Intent tostart = new Intent(Intent.ACTION_VIEW);

                Context context = getActivity().getApplicationContext();
                VideoServer server = VideoServer.getInstance(context);

                tostart.setDataAndType(Uri.parse(server.getURL()), "video/*");
                startActivityForResult(tostart, 0);
            }

        });
    }

    private void showParentControlDialog() {
        Dialog dialog = KRODialogManager.createAlertInfoDialog(getActivity(),
                                                                R.string.app_dialog_info_child_control_title,
                                                                R.string.app_dialog_info_child_control_message);
        dialog.show();
    }

    /**
     * Adds the item to the watched list only if it is still new, so repeated plays do not add it
     * twice.
     */
    private void markItemLikeOld(VideoItem item) {
        boolean isNew = mVideoStateManager.isNew(getActivity(), mVideoItem);

        if(isNew) {
            mVideoStateManager.addVideoToWatched(getActivity(), item);
        }
    }

    /**
     * Refreshes this screen's new badge, then sends a local "ACTION_NEW_CHANGED" broadcast with a
     * true extra keyed by the item's DRM name, so other screens can update that video's badge.
     */
    private void updateNewOrOld(VideoItem item) {
        updateStatusView();

        Intent intent = new Intent("ACTION_NEW_CHANGED");
        intent.putExtra(VideoContentModel.createDRMName(item), true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Same rule as the first part of updateViewsVisibility: the badge is VISIBLE while the item is
     * new and INVISIBLE otherwise, so it keeps its space.
     */
    private void updateStatusView() {
        boolean isNew = mVideoStateManager.isNew(getActivity(), mVideoItem);

        if(isNew) {
            mIsNew.setVisibility(View.VISIBLE);
        } else {
            mIsNew.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Formats whole hours and minutes and drops the remaining seconds. For example, 3725 seconds
     * gives 1 hour, a remainder of 125, so 2 minutes, and the result is "01" + separator + "02".
     */
    private String getFormatDuration(int seconds, String separator) {
        int tempSeconds = seconds;
        int hours = tempSeconds / 3600;
        tempSeconds = tempSeconds % 3600;
        int minutes = tempSeconds / 60;
    
        // A leading zero is added only below 10, so 100 or more hours print in full, for example
        // "100".
        String displayHours = ((hours < 10) ? "0" : "") + hours;
        String displayMinutes = ((minutes < 10) ? "0" : "") + minutes;
        String displayDuration = displayHours + separator + displayMinutes;

        return displayDuration;
    }

}
