/*
 * Shows the shared video list as a swipeable ViewPager carousel that opens at the position in the
 * arguments, with a PageControl of bullets following the current page. While its view exists it
 * hides the activity's videos-and-tips menu, and it shows the menu again when the view is
 * destroyed. The carousel adapter is built once in onCreate on the manager that holds this
 * fragment, and onDestroyView removes the page fragments from that manager itself. Page changes go
 * to both the PageControl and MainActivity, and a button slides in PreferencesFragment.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.List;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.ui.PageControl;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.activities.MainActivity;
import nl.selvador.kro.aaaui.application.adapters.VideoDetailsCarouselAdapter;

public class VideoDetailsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private VideoDetailsCarouselAdapter mCarouselAdapter;

    private List<VideoItem> mVideos;
    private ImageButton mPreferences;
    private ViewPager mViewPager;
    private PageControl mPageControl;
    private IVideoStateManager mVideoStateManager;
    /**
     * Starting page; 0 when the arguments carry no position.
     */
    private int mPosition = 0;

    public static VideoDetailsFragment newInstance(int position) {
        VideoDetailsFragment fragment = new VideoDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoStateManager vsm = VideoStateManager.getInstance(getActivity());
        mVideos = vsm.getVideosList();
        // Pages are handled through the manager that holds this fragment rather than a child
        // manager, which is why onDestroyView removes them explicitly.
        mCarouselAdapter = new VideoDetailsCarouselAdapter(getFragmentManager(), mVideos);
        mVideoStateManager = VideoStateManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When rootView is null nothing is inflated, wired or hidden, and null is returned.
        if (rootView != null) {
            inflateWithLayout(R.layout.fragment_video_details);
            mPosition = getPositionFromBundle(getArguments());
            initWidgets(rootView);
            setListeners();

            mViewPager.setAdapter(mCarouselAdapter);
            mViewPager.setOnPageChangeListener(this);

            fillPages();
            // Hidden here and made visible again in onDestroyView.
            getActivity().findViewById(R.id.main_videos_and_tips_menu).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            getActivity().findViewById(R.id.main_videos_and_tips_menu).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // instantiateItem yields each page fragment for the pager so all can be removed in one
            // transaction; results that are not Fragments are skipped.
            for (int i = 0; i < mCarouselAdapter.getCount(); i++) {
                Object fragmentObject = mCarouselAdapter.instantiateItem(mViewPager, i);
                if (fragmentObject != null && fragmentObject instanceof Fragment) {
                    transaction.remove((Fragment) fragmentObject);
                }
            }

            // The activity may have saved its state already, e.g. on rotation.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
        // Any exception above is swallowed, so super.onDestroyView still runs.
        super.onDestroyView();
    }

    private void initWidgets(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.video_details_viewpager);
        mPageControl = (PageControl) rootView.findViewById(R.id.video_details_pagecontrol);
        mPreferences = (ImageButton) rootView.findViewById(R.id.video_details_preferences);
    }

    private void setListeners() {
        mPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentWithAnimation(new PreferencesFragment(), true, R.id.main_fullscreen_additional_body, R.anim.preferences_slide_enter, R.anim.preferences_slide_exit, R.anim.preferences_slide_pop_enter, R.anim.preferences_slide_pop_exit);
            }
        });
    }

    private int getPositionFromBundle(Bundle bundle) {
        int position = 0;
        if (bundle != null && bundle.containsKey("position")) {
            position = bundle.getInt("position");
        }
        return position;
    }

    private void fillPages() {
        if (mPageControl != null) {
            if (mVideos != null) {
                mPageControl.setPageCount(mVideos.size());
                // The page count is set even for an empty list, but the bullet drawables and
                // starting page are set only when there are videos.
                if (mVideos.size() > 0) {
                    mPageControl.setActiveDrawable(getResources().getDrawable(R.drawable.bullets_purple));
                    mPageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.bullets_grey));
                    mViewPager.setCurrentItem(mPosition);
                }
                mCarouselAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The cast needs the host activity to be MainActivity; the position is stored there as
        // well as in the bullets.
        mPageControl.setCurrentPage(position);
        ((MainActivity) getActivity()).setVideoCurrentPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
