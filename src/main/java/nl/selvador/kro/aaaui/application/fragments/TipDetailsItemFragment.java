/*
 * Shows one tip: its title in the navigation bar, an image scaled to the screen, an HTML
 * description with clickable links, an introduction text and a "new" badge. The tip is the entry
 * at the bundled position in VideoStateManager's shared tip list. While resumed, the fragment
 * listens for "ACTION_NEW_TIP_CHANGED" broadcasts from the carousel and hides the badge once its
 * own tip is no longer new.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.managers.ImageLoader;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.ui.NavigationBar;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.video.managers.IVideoStateManager;
import nl.selvador.kro.aaa.library.video.managers.VideoStateManager;
import nl.selvador.kro.aaaui.application.R;

public class TipDetailsItemFragment extends BaseFragment {
	
	private TipItem mTip;
	private TextView mPublishedAt;
	private TextView mDescription;
	private TextView mIsNew;
	private ImageView mThumbnailImage;
	private IVideoStateManager mVideoStateManager;
	
	/**
	 * The position indexes the shared tip list in onCreateView; a position outside that list
	 * throws IndexOutOfBoundsException there.
	 */
	public static TipDetailsItemFragment newInstance(int position) {
		TipDetailsItemFragment f = new TipDetailsItemFragment();

		Bundle args = new Bundle();
		args.putInt("position",	position);
		f.setArguments(args);

		return f;
	}
	
	private BroadcastReceiver mNewOrOldReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the extras hold true under this tip's unique name and the badge is
			// still visible; after the badge is hidden, later broadcasts are ignored. mTip is set
			// in onCreateView, which runs before onResume registers this receiver.
			if (intent.getExtras() != null 
					&& intent.getExtras().getBoolean(mTip.getUniqueName(), false)
					&& mIsNew.getVisibility() == TextView.VISIBLE)
						updateViewsVisibility(mTip);
		}
	};
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootWiew = super.onCreateView(inflater, container, savedInstanceState);
		VideoStateManager vsm = VideoStateManager.getInstance(getActivity());
		List<TipItem> items = vsm.getTipsList();
		int position = getPositionFromBundle(getArguments());
		// getPositionFromBundle falls back to 0, so missing arguments show the first tip.
		mTip = items.get(position);
		mVideoStateManager = VideoStateManager.getInstance(getActivity());
		inflateWithLayout(R.layout.fragment_tip_details_item);
		addNavigationBar(mTip);
		initWidgets(rootWiew);
		// Must follow initWidgets, because it changes the visibility of the fields that method
		// fills.
		updateViewsVisibility(mTip);
		setTexts(mTip);
		setImages(mTip);
		return rootWiew;
	}

	private int getPositionFromBundle(Bundle bundle) {
		int position = 0;
		if (bundle != null) {
			if (bundle.containsKey("position"))
				position = bundle.getInt("position");
		}
		return position;
	}
	
	private void addNavigationBar(TipItem item) {
		// Sets NavigationBar visibility
		setNavigationBarVisibility(View.VISIBLE);
		// Gets NavigationBar object
		NavigationBar navigationBar = getNavigationBar();
		// Sets NavigationBar title and background
		navigationBar.setNavigationBarTitle(R.drawable.bar, item.getTitle());
	}
	
	private void initWidgets(View rootView) {
		mThumbnailImage = (ImageView) rootView.findViewById(R.id.tip_details_item_image);
		mPublishedAt = (TextView) rootView.findViewById(R.id.tip_details_item_published_at);
		mDescription = (TextView) rootView.findViewById(R.id.tip_details_item_description);
		mIsNew = (TextView) rootView.findViewById(R.id.tip_details_item_is_new);
	}
	
	private void setImages(TipItem tipItem) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		float photoWidth = getResources().getInteger(R.integer.kro_photo_width);
		// photoWidth is a float, so height / width is a fractional ratio: with 16 and 9 the ratio
		// is 0.5625, not integer 0.
		int[] dimensions = Utils.getPictureDimensions(display, 1.f, getResources().getInteger(R.integer.kro_photo_height) / photoWidth);
		String scaledImageUrl = Utils.getDimensionsUrl(tipItem.getImage(), dimensions[0], dimensions[1], false);

		// The image view is sized to the computed width and height before loading, so the
		// placeholder and the loaded image take the same space.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimensions[0], dimensions[1]);
		mThumbnailImage.setLayoutParams(params);
		ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
		imageLoader.setStubResource(R.drawable.placeholder_logo);
		imageLoader.displayImage(scaledImageUrl, mThumbnailImage, dimensions[0]);
	}
	
	private void setTexts(TipItem tip) {
		// The <strong> tags are rewritten to <b> before Html.fromHtml parses the description.
		String descriptionString = tip.getDescription().replace("<strong>", "<b>").replace("</strong>", "</b>");
		mDescription.setText(Html.fromHtml(descriptionString));
		// LinkMovementMethod makes links in the parsed HTML respond to taps.
		mDescription.setMovementMethod(LinkMovementMethod.getInstance());
		// With an empty introduction the view keeps its layout text; "<p>A</p><p>B</p>" becomes
		// "A\nB\n" after removing <p> and turning </p> into a newline.
		if (tip.getIntroduction().length() > 0) {
			String intro = tip.getIntroduction().trim()
					.replace("<strong>", "<b>").replace("</strong>", "</b>")
					.replace("<p>", "").replace("</p>", "\n");
			mPublishedAt.setText(Html.fromHtml(intro));
		}
	}
	
	private void updateViewsVisibility(TipItem item) {
		// Visibility depends on getDateStart being non-empty, although the text shown comes from
		// the introduction.
		if (item.getDateStart().length() > 0)
			mPublishedAt.setVisibility(View.VISIBLE);
		else
			mPublishedAt.setVisibility(View.GONE);
		// The badge is only hidden, never shown again here; INVISIBLE keeps its space in the
		// layout, unlike GONE.
		if (!mVideoStateManager.isNew(getActivity(), mTip)) {
			mIsNew.setVisibility(View.INVISIBLE);
		}
	}

	private void registerReceiver() {
		IntentFilter filterNewOrOld = new IntentFilter("ACTION_NEW_TIP_CHANGED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewOrOldReceiver, filterNewOrOld);		
	}
	
	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewOrOldReceiver);		
	}

}
