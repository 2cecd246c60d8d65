/*
 * Drives the body of a slide-out panel: a navigation bar, a wrapping image carousel of news items
 * that advances by itself, a vertical list of the other news items, and a horizontal row of app
 * promotions. The lists arrive through the API listener callbacks, and the container heights
 * through one-shot global layout listeners. Each fill method runs only once both a non-empty list
 * and a non-zero height are known, so either may come first. Slider events from the owning
 * activity start and stop a one-shot Timer. The timer's task posts to a Handler that pages the
 * carousel, and each resulting page selection schedules the next turn.
 */
package nl.selvador.kro.mobileportal.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.selvador.kro.mobileportal.AppDefinitions;
import nl.selvador.kro.mobileportal.R;
import nl.selvador.kro.mobileportal.adapters.AppPromotionHelper;
import nl.selvador.kro.mobileportal.adapters.ImagesAdapter;
import nl.selvador.kro.mobileportal.adapters.NewsHelper;
import nl.selvador.kro.mobileportal.interfaces.IKROSlider;
import nl.selvador.kro.mobileportal.interfaces.IKROSliderListener;
import nl.selvador.kro.mobileportal.interfaces.IKROSliderOwner;
import nl.selvador.kro.mobileportal.managers.EIFontManager;
import nl.selvador.android.library.managers.StartupManager;
import nl.selvador.kro.mobileportal.models.AppPromotion;
import nl.selvador.kro.mobileportal.models.News;
import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.mobileportal.net.KROMPApi;
import nl.selvador.kro.mobileportal.net.requests.GetAppsApiRequest;
import nl.selvador.kro.mobileportal.net.requests.GetNewsApiRequest;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.kro.mobileportal.sitestat.SiteStatRequest;
import nl.selvador.kro.mobileportal.startuptask.LoadFontsTask;
import nl.selvador.android.library.ui.PageControl;

public class SliderBodyFragment extends Fragment implements EIBaseApiRequestListener, StartupManager.OnStartupManagerFinished {

    //Navigation Bar
    private RelativeLayout mBodyLayout;
    private Button mRightButton;
    private Button mLeftButton;
    private ImageView mTitleView;
    private TextView mTitleTextView;
    private ImageView mRightImage;
    private IKROSliderOwner sliderOwner;

    private OnSliderListener sliderListener = new OnSliderListener();
    /**
     * Set when the slider reports opened and cleared on close. Only while it is set does a page
     * selection schedule the next automatic scroll.
     */
    private boolean isSliderOpened = false;
    /**
     * The handler checks this, so a scroll message that arrives after onPause is dropped.
     */
    private boolean isFragmentResumed = false;
    private ViewPager viewPager;
    private PageControl pageControl;
    private ImagesAdapter imagesAdapter;
    /**
     * ACTION_SCROLL_PAGE tags the handler message, and SCROLL_NEWS_TIMEOUT is the delay in
     * milliseconds before each automatic page turn.
     */
    private final int ACTION_SCROLL_PAGE = 101;
    private final int SCROLL_NEWS_TIMEOUT = 5000;
    private Timer mScrollNewsTimer;
    private float actionBarTouchStartX = 0;
    private LinearLayout newsLayout;
    private LinearLayout appPromotionLayout;

    private List<News> newsList = new ArrayList<News>();
    private List<AppPromotion> appsList = new ArrayList<AppPromotion>();

    /**
     * These stay 0 until the first layout pass measures the containers, which keeps the fill
     * methods from running early.
     */
    private int newsContainerHeight = 0;
    private int appsContainerHeight = 0;
    /**
     * An index into the wrapped adapter data, where the real items start at 1, so the default of 1
     * is the first carousel item.
     */
    private int selectedAdapterPosition = 1;

    private RelativeLayout newsContainer;
    private TextView kiesLogoText;
    private TextView appPromotionHeader;
    private TextView newsHeader;

    private StartupManager startupManager;
    private KROMPApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.runStartupTasks();
        this.api = KROMPApi.getInstance(this.getActivity());
        // Registered here and removed in onDestroy. Every API response, for any request, arrives
        // through the onApiRequest callbacks below.
        this.api.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slider_body_fragment, container, false);

        this.initView(view);
        this.setFonts();
        this.initNavigationBar(view);
        this.setListeners(view);

        // If the activity doesn't implement IKROSliderOwner, sliderOwner stays null. onResume and
        // the right button check for that before using it.
        try {
            this.sliderOwner = (IKROSliderOwner) this.getActivity();
        } catch (ClassCastException ignored) {

        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Routes open, close and bounce-finished events from the activity's slider to
        // sliderListener.
        IKROSlider iSlider = this.sliderOwner.getKROSlider();
        iSlider.setSliderEventListener(this.sliderListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isFragmentResumed = false;
        // Stops any pending automatic page turn; onResume schedules a new one if the slider is
        // open.
        this.cancelTimer(mScrollNewsTimer);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isFragmentResumed = true;

        if (this.sliderOwner != null) {

            // A closed slider is bounced, and the end of that bounce triggers the news and apps
            // requests. An open slider resumes auto-scrolling from the last selected page.
            if (!this.sliderOwner.getKROSlider().isOpened()) {
                this.sliderOwner.getKROSlider().animateBounce();
            } else {

                this.startScrollNewsTask(this.selectedAdapterPosition);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.cancelTimer(mScrollNewsTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.api.removeListener(this);
    }

    private void initView(View view) {
        this.pageControl = (PageControl) view.findViewById(R.id.images_pagecontrol);
        this.viewPager = (ViewPager) view.findViewById(R.id.images_slider);
        this.appPromotionLayout = (LinearLayout) view.findViewById(R.id.appPromotionLayout);
        this.newsHeader = (TextView) view.findViewById(R.id.news_header);
        this.newsLayout = (LinearLayout) view.findViewById(R.id.news_layout);
        this.newsContainer = (RelativeLayout) view.findViewById(R.id.newsContainer);
        this.kiesLogoText = (TextView) view.findViewById(R.id.select_text);
        this.appPromotionHeader = (TextView) view.findViewById(R.id.app_promotion_header);

        mLeftButton = (Button) view.findViewById(R.id.nav_bar_button_left);
        mRightButton = (Button) view.findViewById(R.id.nav_bar_button_right);
        mTitleView = (ImageView) view.findViewById(R.id.nav_bar_title);
        mTitleTextView = (TextView) view.findViewById(R.id.nav_bar_title_text);
        mBodyLayout = (RelativeLayout) view.findViewById(R.id.nav_bar_body);
        mRightImage = (ImageView) view.findViewById(R.id.nav_bar_image_right);

        // Returning true marks every touch on the container as handled, so it isn't passed on to
        // the parent views.
        newsContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                return true;
            }

        });

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.slider_body_linear_layout);
        // The whole body layout does the same, so touches stop here.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                return true;
            }

        });

    }

    private void setFonts() {
        EIFontManager manager = EIFontManager.getInstance();

        kiesLogoText.setTypeface(manager.getTypeface(AppDefinitions.BOLD));

        newsHeader.setTypeface(manager.getTypeface(AppDefinitions.EXTRABOLD));
        appPromotionHeader.setTypeface(manager.getTypeface(AppDefinitions.EXTRABOLD));
    }

    private void setListeners(View view) {

        ViewTreeObserver newsVto = newsLayout.getViewTreeObserver();
        newsVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height is read once, on the first layout
                // pass.
                newsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = newsLayout.getMeasuredHeight();
                newsContainerHeight = height;

                // If the news response came first, this fills the layout now. Otherwise the
                // response handler does it later, once it sees the non-zero height.
                fillNewsIfDataReady(newsList, newsContainerHeight);
            }

        });

        ViewTreeObserver appsVto = appPromotionLayout.getViewTreeObserver();
        appsVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                appPromotionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = appPromotionLayout.getMeasuredHeight();
                appsContainerHeight = height;

                // As for news, whichever of the height and the app list arrives last triggers the
                // fill.
                fillAppsIfDataReady(appsList, appsContainerHeight);
            }

        });

    }

    @Override
    public void onApiRequestStart(String identifier) {

    }

    @Override
    public void onApiRequestProgress(String identifier, Object... progress) {

    }

    @Override
    public void onApiRequestFinishedSuccessful(String identifier, EIBaseApiResponse response, EIBaseApiRequest baseRequest, Object... data) {

        if (identifier.compareTo(GetNewsApiRequest.REQUEST_IDENTIFIER_GET_NEWS) == 0) {
            List<News> news = new ArrayList<News>();
            // Items are copied from data only when the first element is a News; otherwise the new
            // list stays empty.
            if(data != null && data.length > 0 && data[0] instanceof News) {
                for (int i=0; data.length > i; i++) {
                    News tempItem = (News) data[i];
                    news.add(tempItem);
                }
            }

            // The list counts as unchanged when it has the same size and every new item's image
            // matches some current item's image. With current items a, b, new b, a is unchanged,
            // while new a, c or a third item is a change. An empty response when nothing is shown
            // is unchanged. An empty response over a shown list replaces it, but the fill check
            // then skips the empty list, so the old rows stay.
            boolean newsUpdated = false;
            if(news.size() == newsList.size()) {
                for(int newCtr = 0; newCtr < news.size(); newCtr++) {
                    boolean foundItem = false;
                    for(int curCtr = 0; curCtr < newsList.size(); curCtr++) {
                        if(news.get(newCtr).getImage().equals(newsList.get(curCtr).getImage())) {
                            foundItem = true;
                            break;
                        }
                    }

                    if(!foundItem) {
                        newsUpdated = true;
                        break;
                    }
                }

            }
            else {
                newsUpdated = true;
            }

            // Only a change rebuilds the views, so a repeated identical response leaves the
            // carousel on its current page.
            if(newsUpdated) {
                newsList = news;
                this.fillNewsIfDataReady(newsList, this.newsContainerHeight);
            }

        } else if (identifier.compareTo(GetAppsApiRequest.REQUEST_IDENTIFIER_GET_APPS) == 0) {
            List<AppPromotion> apps = new ArrayList<AppPromotion>();
            if(data != null && data.length > 0 && data[0] instanceof AppPromotion) {
                for (int i=0; data.length > i; i++) {
                    AppPromotion tempItem = (AppPromotion) data[i];
                    apps.add(tempItem);
                }
            }

            // Same rule as for news, with app promotions matched by app id instead of by image.
            boolean appsUpdated = false;
            if(apps.size() == appsList.size()) {
                for(int newCtr = 0; newCtr < apps.size(); newCtr++) {
                    boolean foundItem = false;
                    for(int curCtr = 0; curCtr < appsList.size(); curCtr++) {
                        if(apps.get(newCtr).getAppId().equals(appsList.get(curCtr).getAppId())) {
                            foundItem = true;
                            break;
                        }
                    }

                    if(!foundItem) {
                        appsUpdated = true;
                        break;
                    }
                }

            }
            else {
                appsUpdated = true;
            }

            if(appsUpdated) {
                appsList = apps;
                this.fillAppsIfDataReady(appsList, this.appsContainerHeight);
            }
        }
    }

    @Override
    public void onApiRequestFinishedFailure(String identifier, EIBaseApiResponse response, EIBaseApiRequest baseRequest) {

    }

    /**
     * Keeps the pager inside the real items of the wrapped data and turns each page selection into
     * the next automatic scroll.
     */
    private class VideoPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Positions 0 and count - 1 are the wrap-around copies, so they neither move the page
            // control nor count as a selection. A real position p shows as dot p - 1.
            if (position != 0 && position != imagesAdapter.getCount() - 1) {
                SliderBodyFragment.this.pageControl.setCurrentPage(position - 1);
            }

            if (position != 0 && position != imagesAdapter.getCount() - 1) {
                SliderBodyFragment.this.selectedAdapterPosition = position;

                // While the slider is open, each selection schedules the next turn. The handler's
                // setCurrentItem leads back here, so the carousel keeps advancing every 5 seconds.
                if (SliderBodyFragment.this.isSliderOpened) {
                    SliderBodyFragment.this.startScrollNewsTask(SliderBodyFragment.this.selectedAdapterPosition);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once a swipe settles on a copy, the pager jumps without animation to the real item
            // it copies. With carousel items A, B, C the data is C, A, B, C, A with count 5.
            // Resting on 0 jumps to 3, the real C, and resting on 4 jumps to 1, the real A.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                int position = viewPager.getCurrentItem();

                if (position == 0) {
                    viewPager.setCurrentItem((imagesAdapter.getCount() - 2), false);
                } else if (position == imagesAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }
    }

    @Override
    public void onFinishedStartupTasks() {
    }

    private void fillPagesControl(int size) {
        // The page control gets one dot per real carousel item, and the pager starts on position
        // 1, the first real item. With no items, only the count of 0 is set.
        pageControl.setPageCount(size);

        if (size > 0) {
            viewPager.setCurrentItem(1, false);
            pageControl.setActiveDrawable(getResources().getDrawable(R.drawable.carousel_bullet_white));
            pageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.carousel_bullet_blue));
        }
    }

    private void initNavigationBar(View view) {
        this.setNavigationBarTitle(R.drawable.navbar_logo, "Meer KRO");
        this.setRightButton(R.drawable.navbar_button_selector, R.drawable.navbar_button_arrow,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The flag and timer are cleared here as well as in the closed event, so
                        // no page turn fires while the slider closes.
                        SliderBodyFragment.this.isSliderOpened = false;
                        SliderBodyFragment.this.cancelTimer(SliderBodyFragment.this.mScrollNewsTimer);

                        if (SliderBodyFragment.this.sliderOwner != null) {
                            sliderOwner.getKROSlider().closeSlider();
                        }
                    }

                });
    }

    private class OnSliderListener implements IKROSliderListener {

        @Override
        public void onSliderEvent(int eventType) {

            // Opening starts the timer and sets the flag, closing undoes both, and the end of the
            // bounce animation reloads both lists.
            if (eventType == EVENT_SLIDER_OPENED) {
                SliderBodyFragment.this.startScrollNewsTask(SliderBodyFragment.this.selectedAdapterPosition);
                SliderBodyFragment.this.isSliderOpened = true;

                if (SliderBodyFragment.this.api != null) {
                    SliderBodyFragment.this.api.logPage(SiteStatRequest.MAIN_SCREEN);
                }
            } else if (eventType == EVENT_BOUNCE_ANIMATION_FINISHED) {
                SliderBodyFragment.this.api.getNewsList();
                SliderBodyFragment.this.api.getAppsList();
            } else if (eventType == EVENT_SLIDER_CLOSED) {
                SliderBodyFragment.this.cancelTimer(SliderBodyFragment.this.mScrollNewsTimer);
                SliderBodyFragment.this.isSliderOpened = false;
            }

        }

    }

    private void startScrollNewsTask(int currentPage) {

        // Any earlier timer is cancelled before a fresh one is made, so each call replaces the
        // pending turn. The new timer fires once, 5000 ms later, and scrolls from currentPage to
        // the next position.
        TimerTask scrollNewsTimerTask = new ScrollNewsTimerTask(currentPage);

        cancelTimer(mScrollNewsTimer);
        mScrollNewsTimer = new Timer("SCROLL_NEWS_TIMER");
        mScrollNewsTimer.schedule(scrollNewsTimerTask, SCROLL_NEWS_TIMEOUT);
    }

    private void cancelTimer(Timer scrollNewsTimer) {
        // cancel stops the timer's thread and discards its scheduled task. A null timer, as before
        // the first schedule, is ignored.
        if (scrollNewsTimer != null) {
            scrollNewsTimer.cancel();
            scrollNewsTimer.purge();
        }
    }

    private class ScrollNewsTimerTask extends TimerTask {

        private int currentPage;

        public ScrollNewsTimerTask(int currentPage) {
            this.currentPage = currentPage;
        }

        @Override
        public void run() {
            // The timer runs on its own thread, so the page turn is posted to the handler rather
            // than done here. The page travels as an Integer in msg.obj.
            Message msg = new Message();
            msg.obj = currentPage;
            msg.what = ACTION_SCROLL_PAGE;

            handler.sendMessage(msg);

            // Cancels whatever timer mScrollNewsTimer holds at this point, ending its thread,
            // since the one-shot task has no further work.
            cancelTimer(mScrollNewsTimer);
        }

    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructs the
     * fragment, where the ViewPager is changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == ACTION_SCROLL_PAGE && isFragmentResumed) {
                int currentPage = (Integer) msg.obj;
                // Moves one page forward, with animation, from the page the task was scheduled
                // for. From the last real item this lands on the copy of the first, which the idle
                // handler then swaps for position 1.
                viewPager.setCurrentItem(currentPage + 1);
            }
        }
    };

    private void runStartupTasks() {
        startupManager = new StartupManager(this.getActivity());
        startupManager.setListener(this);

        LoadFontsTask loadFontsTask = new LoadFontsTask(this.getActivity());
        startupManager.addTask(loadFontsTask);

        startupManager.run();
    }

    private void fillNewsIfDataReady(List<News> newsList, int newsContainerHeight) {
        // Filling runs only when there is something to show and the container has been measured. A
        // zero height would make each news image 0 / 2 minus twice the margin, a negative size.
        // With an empty list the current rows are left as they are.
        if(newsList.size() > 0 && newsContainerHeight > 0) {
            this.fillNewsLayout(newsList, newsContainerHeight);
        }
    }

    private void fillAppsIfDataReady(List<AppPromotion> appsList, int appsContainerHeight) {
        if(appsList.size() > 0 && appsContainerHeight > 0) {
            this.fillAppsLayout(appsList, appsContainerHeight);
        }
    }

    private void fillNewsLayout(List<News> news, int newsContainerHeight) {

        // Carousel items go to the pager and the rest to the vertical list, each keeping their
        // original order.
        List<News> carouselNewsList = new ArrayList<News>();
        List<News> notCarouselNewsList = new ArrayList<News>();
        for(News newsItem : news) {
            if(newsItem.isCarousel()) {
                carouselNewsList.add(newsItem);
            }
            else {
                notCarouselNewsList.add(newsItem);
            }
        }

        NewsHelper helper = new NewsHelper(this.getActivity(), notCarouselNewsList);
        helper.inflateVerticalLayout(this.newsLayout, newsContainerHeight);

        // Surround the carousel items with the last and first item so the pager can wrap around
        ArrayList<News> dataForInfinity = new ArrayList<News>();
        // With one item X the data is X, X, X. With none, the adapter is empty and the page
        // control gets 0 dots.
        if(!(carouselNewsList.isEmpty())) {
            dataForInfinity.add(carouselNewsList.get(carouselNewsList.size() - 1));
            dataForInfinity.addAll(carouselNewsList);
            dataForInfinity.add(carouselNewsList.get(0));
        }

        // A new adapter and page listener replace the old ones on each fill.
        imagesAdapter = new ImagesAdapter(this.getActivity(), dataForInfinity);
        this.viewPager.setAdapter(imagesAdapter);
        this.viewPager.setOnPageChangeListener(new VideoPageChangeListener());
        fillPagesControl(carouselNewsList.size());
    }

    private void fillAppsLayout(List<AppPromotion> apps, int appsContainerHeight) {

        AppPromotionHelper helper = new AppPromotionHelper(this.getActivity(), apps);
        helper.inflateHorizontalLayout(this.appPromotionLayout, appsContainerHeight);
    }

    public void setNavigationBarTitle(int imageResource, String text) {

        // A non-empty text shows both the image and the text, in the semi-bold typeface. An empty
        // text hides only the image view and leaves the text view as it was. The image resource is
        // set in either case.
        if (text.length() > 0) {
            EIFontManager manager = EIFontManager.getInstance();
            mTitleView.setVisibility(View.VISIBLE);
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(text);
            mTitleTextView.setTypeface(manager.getTypeface(AppDefinitions.SEMI_BOLD));
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        mTitleView.setImageResource(imageResource);
    }

    public void setNavigationBarTitlePicture(int imageResource) {
        // Here the drawable is set as the title view's background, whereas setNavigationBarTitle
        // sets it as the image. A value of 0 hides the view.
        if (imageResource != 0) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setBackgroundResource(imageResource);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

    }

    public void setRightButton(int backgroundResourceId, int imageId, View.OnClickListener onClickListener) {
        mRightButton.setBackgroundResource(backgroundResourceId);
        // An imageId of 0 makes the button and its image invisible, so they still take up their
        // space. The background and click listener are set either way.
        if (imageId != 0) {
            mRightImage.setBackgroundResource(imageId);
            mRightButton.setVisibility(View.VISIBLE);
            mRightImage.setVisibility(View.VISIBLE);
        } else {
            mRightButton.setVisibility(View.INVISIBLE);
            mRightImage.setVisibility(View.INVISIBLE);
        }
        mRightButton.setOnClickListener(onClickListener);

    }

    public void setLeftButton(int backgroundResourceId, int textId, View.OnClickListener onClickListener) {
        mLeftButton.setBackgroundResource(backgroundResourceId);
        // Likewise, a textId of 0 hides the left button while keeping its space.
        if (textId != 0) {
            mLeftButton.setText(textId);
            mLeftButton.setVisibility(View.VISIBLE);
        } else {
            mLeftButton.setVisibility(View.INVISIBLE);
        }
        mLeftButton.setOnClickListener(onClickListener);
    }

    public void setFonts(Integer titleFont, Integer leftButtonFont, Integer rightButtonFont) {

        if (mTitleView != null && mLeftButton != null && mRightButton != null) {
        }
    }

    public float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: 10 dp at 320 dpi gives 10 * 2 = 20 px.
        float px = dp * (metrics.densityDpi / 160.0f);
        return px;
    }

}
