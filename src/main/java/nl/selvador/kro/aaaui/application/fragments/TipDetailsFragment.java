/*
 * Shows tips as a swipeable ViewPager carousel, starting at the position passed to newInstance,
 * with a page indicator and a button that slides in the preferences screen. Each time a tip stays
 * selected for MARK_TIP_AS_OLD_TIMEOUT ms, a one-shot Timer marks it watched in VideoStateManager
 * and sends an "ACTION_NEW_TIP_CHANGED" local broadcast for that tip. The menu bar is hidden while
 * the carousel is shown and restored in onDestroyView, which also removes the cached page
 * fragments and cancels any pending timer.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.ui.PageControl;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.activities.MainActivity;
import nl.selvador.kro.aaaui.application.adapters.TipDetailsCarouselAdapter;

public class TipDetailsFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
	
	private TipDetailsCarouselAdapter mCarouselAdapter; 
	private ViewPager mViewPager;
	private PageControl mPageControl;
	private ImageButton mPreferences;
	private List<TipItem> mTips;
	/**
	 * Holds at most one pending timer; starting a new one cancels the previous one, so only the
	 * latest selected tip can be marked.
	 */
	private Timer mMarkTipAsOldTimer;
	/**
	 * In milliseconds: a tip must stay selected 2000 ms before it counts as watched.
	 */
	private final int MARK_TIP_AS_OLD_TIMEOUT = 2000;
	private int mPosition = 0;
	private IVideoStateManager mVideoStateManager;
	
	public static TipDetailsFragment newInstance(int position) {
		TipDetailsFragment f = new TipDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("position",	position);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTips = new ArrayList<TipItem>();
		VideoStateManager vsm = VideoStateManager.getInstance(getActivity());
		// Replaces the empty list with the shared tip list, which is also the list the page
		// fragments index by position.
		mTips = vsm.getTipsList();
		mCarouselAdapter = new TipDetailsCarouselAdapter(getFragmentManager(), mTips);
		mVideoStateManager = VideoStateManager.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		inflateWithLayout(R.layout.fragment_tip_details);
		mViewPager = (ViewPager) view.findViewById(R.id.tip_details_viewpager);
		mPageControl = (PageControl) view.findViewById(R.id.tip_details_pagecontrol);
		mPreferences = (ImageButton) view.findViewById(R.id.tip_details_preferences);
		
		mPosition = getPositionFromBundle(getArguments());
		initListeners();
		mViewPager.setAdapter(mCarouselAdapter);
		// Set before fillPages, so selecting a non-zero start position fires onPageSelected and
		// starts the timer for that tip.
		mViewPager.setOnPageChangeListener(this);
		fillPages();
		// Hide Menu Bar
		getActivity().findViewById(R.id.main_videos_and_tips_menu).setVisibility(View.GONE);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		try {
			// Show Menu Bar
			getActivity().findViewById(R.id.main_videos_and_tips_menu).setVisibility(View.VISIBLE);
			// Remove cached fragments
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Each page fragment the adapter returns is removed in one transaction, so cached
			// pages do not remain in the fragment manager after the carousel closes.
			for (int i = 0; i < mCarouselAdapter.getCount(); i++) {
				Object f = mCarouselAdapter.instantiateItem(mViewPager, i);
				if (f != null)
					if (f instanceof Fragment)
						transaction.remove((Fragment) f);
			}
			transaction.commit();
		} catch (Exception e) {
		}
		if (mMarkTipAsOldTimer != null)
			cancelTimer(mMarkTipAsOldTimer);
		super.onDestroyView();
	}
	
	private void initListeners() {
		mPreferences.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFragmentWithAnimation(new PreferencesFragment(), true, R.id.main_fullscreen_additional_body, 
						R.anim.preferences_slide_enter, R.anim.preferences_slide_exit, 
						R.anim.preferences_slide_pop_enter, R.anim.preferences_slide_pop_exit);
			}
		});
	}
	
	/**
	 * Defaults to 0 when the bundle is null or has no "position" key.
	 */
	private int getPositionFromBundle(Bundle bundle) {
		int position = 0;
		if (bundle != null) {
			if (bundle.containsKey("position"))
				position = bundle.getInt("position");
		}
		return position;
	}
	
	private void fillPages() {

	    mPageControl.setPageCount(mTips.size());
	    // With no tips, the indicator and pager are left without a current item and no timer
	    // starts.
	    if(mTips.size() > 0){
	    	mPageControl.setActiveDrawable(getResources().getDrawable(R.drawable.bullets_purple));
    	    mPageControl.setInactiveDrawable(getResources().getDrawable(R.drawable.bullets_grey));
    	    mViewPager.setCurrentItem(mPosition);
    	    // Setting item 0 on a fresh pager already at 0 fires no onPageSelected, so the first
    	    // tip's timer has to be started here; position 3, for example, is started through
    	    // onPageSelected.
    	    if (mPosition == 0) {
    	    	startMarkTipAsOldTask(mTips.get(0));
    	    }
	    }
		mCarouselAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		
		// Restarts the countdown for the newly selected tip, dropping the timer for the tip that
		// was left before 2000 ms.
		startMarkTipAsOldTask(mTips.get(position));
		mPageControl.setCurrentPage(position);
		((MainActivity)getActivity()).setTipCurrentPosition(position);
	}
		
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	
	/**
	 * Runs on the Timer's own background thread, not the UI thread.
	 */
	private class MarkTipAsOldTimerTask extends TimerTask {
		private TipItem mTipItem;
		
		public MarkTipAsOldTimerTask(TipItem tipItem) {
			mTipItem = tipItem;
		}
		@Override
		public void run() {
			markItemLikeOld(mTipItem);
			updateView(mTipItem);
			// Cancels the timer that ran this task, ending its thread after a single run.
			cancelTimer(mMarkTipAsOldTimer);
		}
	};
	
	private void markItemLikeOld(TipItem item) {
		mVideoStateManager.addTipToWatched(getActivity(), item);
	}
	
	private void updateView(TipItem item) {
		Intent intent = new Intent("ACTION_NEW_TIP_CHANGED");
		// The extra key is the tip's getUniqueName value, so each page's receiver reacts only to its
		// own tip.
		intent.putExtra(item.getUniqueName(), true);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	private void startMarkTipAsOldTask(TipItem item) {
		MarkTipAsOldTimerTask markAsOldTimerTask = new MarkTipAsOldTimerTask(item);
		if (mMarkTipAsOldTimer != null)
			cancelTimer(mMarkTipAsOldTimer);
		mMarkTipAsOldTimer = new Timer("MARK_TIP_AS_OLD_TIMER");
		// A new Timer is needed each time, because a cancelled Timer cannot schedule further
		// tasks.
		mMarkTipAsOldTimer.schedule(markAsOldTimerTask, MARK_TIP_AS_OLD_TIMEOUT);
	}
	
	
	private void cancelTimer(Timer markAsOldTimer) {
		// purge after cancel drops the cancelled tasks from the timer's queue.
		markAsOldTimer.cancel();
		markAsOldTimer.purge();
	}
}
