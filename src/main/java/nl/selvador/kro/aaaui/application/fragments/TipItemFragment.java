/*
 * Shows one tip from the VideoStateManager tip list as a card: a scaled image, a title and
 * introduction rendered from simplified HTML, and a "new" marker. The tip is picked by the
 * position stored in the arguments. A short tap on the body logs a page view and opens
 * TipDetailsFragment for that position. The marker is refreshed by a local broadcast receiver that
 * is registered from onResume to onPause. After the body is first laid out, its measured height is
 * cached in mBodyHeight and used to size the data bar, the gradient and the solid filler against
 * the image height.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.ui.EIEllipsizingTextView;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.R;

public class TipItemFragment extends BaseFragment {

    /**
     * Image height in pixels computed in onCreateView; setDataBarDimensions compares the body
     * height against it.
     */
    private int mImageHeight = 0;
    /**
     * Measured body height, 0 until the first global layout; it stays on the instance so a
     * recreated view can size the data bar at once.
     */
    private int mBodyHeight = 0;
    private IVideoStateManager mVideoStateManager;
    private TipItem mTip;

    private ImageView mImage;
    private EIEllipsizingTextView mShowTitle;
    private EIEllipsizingTextView mDescription;
    private RelativeLayout mBody;
    /**
     * Pointer coordinates of the last down and up events, compared in the touch listener to tell a
     * tap from a drag.
     */
    private float mStartX;
    private float mStartY;
    private float mStopX;
    private float mStopY;
    /**
     * Largest movement in pixels, along each axis, that still counts as a tap.
     */
    private float TOUCH_TOLERANCE = 20;
    /**
     * Index into the shared tip list; 0 when the arguments carry no position.
     */
    private int mPosition = 0;
    private TextView mIsNew;
    private FrameLayout mDataBarGradient;
    private FrameLayout mDataBarBlackSpace;
    private RelativeLayout mIsNewContainer;
    private RelativeLayout mDataBar;

    /**
     * Only the position goes into the arguments; the tip shown is looked up later from the shared
     * list at that index.
     */
    public static TipItemFragment newInstance(int position, TipItem tipItem) {
        TipItemFragment fragment = new TipItemFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registration here is paired with the unregister in onPause, so broadcasts only reach a
     * resumed fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mPosition = getPositionFromBundle(getArguments());

        // use single tip item
        VideoStateManager vsm = VideoStateManager.getInstance(getActivity());
        // items.get throws IndexOutOfBoundsException if the stored position is outside the current
        // tip list.
        List<TipItem> items = vsm.getTipsList();
        mTip = items.get(mPosition);
        mVideoStateManager = VideoStateManager.getInstance(getActivity());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        float photoWidth = getActivity().getResources().getInteger(R.integer.kro_photo_width);
        // The ratio is photo height over width computed as a float, e.g. 9 and 16 give 0.5625; the
        // result is read as width at index 0 and height at index 1.
        int[] dimensions = Utils.getPictureDimensions(display, 1, getActivity().getResources().getInteger(R.integer.kro_photo_height) / photoWidth);
        int imageContentWidth = dimensions[0];
        int imageContentHeight = dimensions[1];
        mImageHeight = imageContentHeight;
        inflateWithLayout(R.layout.fragment_tip_item);
        // initViews must run before the listener, status and layout steps, which all use the view
        // fields it sets.
        initViews(rootView);
        setListeners();
        updateStatusView();

        // On the first view creation the body height is unknown, so sizing waits for layout; later
        // creations reuse the cached height.
        if (mBodyHeight == 0) {
            initLayoutListeners();
        } else {
            setDataBarDimensions(mBodyHeight);
        }
        setContent(mTip, imageContentWidth, imageContentHeight);

        return rootView;
    }

    private int getPositionFromBundle(Bundle bundle) {
        int position = 0;
        if (bundle != null && bundle.containsKey("position")) {
            position = bundle.getInt("position");
        }
        return position;
    }

    private void initViews(View rootView) {
        mImage = (ImageView) rootView.findViewById(R.id.tip_item_image);
        mShowTitle = (EIEllipsizingTextView) rootView.findViewById(R.id.tip_item_episode_title);
        mDescription = (EIEllipsizingTextView) rootView.findViewById(R.id.tip_item_episode_description);
        mBody = (RelativeLayout) rootView.findViewById(R.id.tip_item_body);
        mIsNew = (TextView) rootView.findViewById(R.id.tip_item_is_new);
        mDataBarGradient = (FrameLayout) rootView.findViewById(R.id.tip_item_data_bar_gradient);
        mDataBarBlackSpace = (FrameLayout) rootView.findViewById(R.id.tip_item_data_bar_solid_color);
        mIsNewContainer = (RelativeLayout) rootView.findViewById(R.id.tipIsNewContainer);
        mDataBar = (RelativeLayout) rootView.findViewById(R.id.tipDataBar);
    }

    private void setListeners() {
        mBody.setOnTouchListener(new View.OnTouchListener() {
            // Event time of the last accepted tap, kept per listener and compared against each new
            // release.
            private long lastUPTime;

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
                        // A release within 20 px of the press on both axes counts as a tap, e.g.
                        // moving 15 px right and 5 px down still taps, while 25 px on either axis
                        // does not.
                        if (dx <= TOUCH_TOLERANCE && dy <= TOUCH_TOLERANCE) {
                            long curTime = motionEvent.getEventTime();
                            // Taps less than 2000 ms after the last accepted one are ignored, so a
                            // quick double tap opens the details only once.
                            if (curTime - lastUPTime > 2000) {
                                lastUPTime = motionEvent.getEventTime();
                                bodyOnClick();
                            }
                        }
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the view delivering the later
                // ACTION_UP to this listener.
                return true;
            }
        });
    }

    private void bodyOnClick() {
        // The tips page view is logged before the details fragment is shown.
        KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix)).logPage(SiteStatRequest.TIPS_SCREEN);
        showFragment(TipDetailsFragment.newInstance(mPosition), true, R.id.main_fullscreen_body);
    }

    private void setContent(TipItem item, int imageContentWidth, int imageContentHeight) {
        // The image URL is requested at the same pixel size that the view's layout params get
        // below.
        String scaledImageUrl = Utils.getDimensionsUrl(mTip.getImage(), imageContentWidth, imageContentHeight, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        params.width = imageContentWidth;
        params.height = imageContentHeight;
        mImage.setLayoutParams(params);

        ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
        imageLoader.setStubResource(R.drawable.placeholder_logo);
        imageLoader.displayImage(scaledImageUrl, mImage, imageContentWidth);
        // strong tags become b and p tags are dropped before Html.fromHtml, so the text renders
        // bold where marked without paragraph breaks around it.
        String introductionString = item.getIntroduction()
                .replace("<strong>", "<b>")
                .replace("</strong>", "</b>")
                .replace("<p>", "")
                .replace("</p>", "");

        String headerText = item.getTitle()
                .replace("<strong>", "<b>")
                .replace("</strong>", "</b>")
                .replace("<p>", "")
                .replace("</p>", "");
        mShowTitle.setText(Html.fromHtml(headerText));
        mDescription.setText(Html.fromHtml(introductionString));
    }

    private void updateStatusView() {
        boolean isNew = mVideoStateManager.isNew(getActivity(), mTip);
        if (isNew) {
            mIsNew.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so the layout does not shift when it hides.
            mIsNew.setVisibility(View.INVISIBLE);
        }
    }

    private BroadcastReceiver mNewOrOldReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the extras flag this tip's unique name as true and the marker is
            // showing; updateStatusView then re-reads the state from the manager.
            if (intent.getExtras() != null && intent.getExtras().getBoolean(mTip.getUniqueName(), false)) {
                if (mIsNew.getVisibility() == View.VISIBLE) {
                    updateStatusView();
                }
            }
        }
    };

    private void registerReceiver() {
        // Matched by action string alone, through LocalBroadcastManager, so only broadcasts sent
        // within this app arrive.
        IntentFilter filterNewOrOld = new IntentFilter("ACTION_NEW_TIP_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewOrOldReceiver, filterNewOrOld);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewOrOldReceiver);
    }

    private void initLayoutListeners() {
        ViewTreeObserver appsVto = mBody.getViewTreeObserver();
        appsVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs once, on the first layout pass where the
                // body has a measured height.
                mBody.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = mBody.getMeasuredHeight();
                mBodyHeight = height;

                setDataBarDimensions(height);
            }
        });
    }

    /**
     * The is-new row and the data bar split the body height by integer division, with the bar one
     * pixel taller, e.g. 301 gives 150 and 151. With body height 300 and image height 200 the
     * solid filler is shown and 100 high, and the gradient is 200 - 150 = 50. With body height 150
     * the filler is gone and the gradient is 200 - 75 = 125.
     */
    private void setDataBarDimensions(int dataBarHeight) {
        LinearLayout.LayoutParams isNewContainerParams = (LinearLayout.LayoutParams) mIsNewContainer.getLayoutParams();
        isNewContainerParams.height = dataBarHeight / 2;

        LinearLayout.LayoutParams isDataBarParams = (LinearLayout.LayoutParams) mDataBar.getLayoutParams();
        isDataBarParams.height = (dataBarHeight / 2) + 1;

        int imageH = mImageHeight;
        if (dataBarHeight <= imageH) {
            mDataBarBlackSpace.setVisibility(View.GONE);
        } else {
            mDataBarBlackSpace.setVisibility(View.VISIBLE);
        }

        int gradientHeight = imageH - (dataBarHeight / 2);
        LinearLayout.LayoutParams gradientLP = (LinearLayout.LayoutParams) mDataBarGradient.getLayoutParams();
        gradientLP.height = gradientHeight;

        LinearLayout.LayoutParams blackSpaceLP = (LinearLayout.LayoutParams) mDataBarBlackSpace.getLayoutParams();
        blackSpaceLP.height = dataBarHeight - imageH;
    }
}
