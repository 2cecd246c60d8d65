package nl.selvador.android.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.selvador.android.library.activities.BaseFragmentActivity;
import nl.selvador.android.library.ui.NavigationBar;
import nl.selvador.kro.detectives.R;

/**
 * Base fragment that inflates a shared container layout. The layout holds an optional navigation
 * bar and a frame that subclasses fill through inflateWithLayout.
 */
public abstract class BaseFragment extends Fragment
{
	private NavigationBar mNavigationBar;
	private FrameLayout mFragmentContainer;
	private boolean mFragmentActive;
	/**
	 * -1 means no tab has been assigned.
	 */
	private int mTabId = -1;
	private boolean mRefreshRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate using the custom layout
		View v = inflater.inflate(R.layout.fragment_container_layout, container, false);

		// Get the navigation bar and store it locally
		View navigationBar = v.findViewById(R.id.navigationbar);
		// The layout may lack a navigation bar. In that case getNavigationBar returns null.
		if(navigationBar != null) {
			mNavigationBar = (NavigationBar)navigationBar;
		}

		// Keep track of the fragment container
		mFragmentContainer = (FrameLayout)v.findViewById(R.id.fragment_container_layout);

		// Return the view that has been inflated
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mFragmentActive = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mFragmentActive = false;
		// The host is still attached during onPause, so getActivity is available here.
		View focussed = getActivity().getCurrentFocus();

		// if view focussed was EditText -> hide keyboard when going to other fragment!
		if(focussed != null && focussed instanceof EditText) {
			// The keyboard is hidden only when an EditText holds focus, so it does not stay open
			// over the next fragment.
			hideKeyboard(focussed);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Message it
		super.onAttach(activity);

		// Nothing to do in here
	}

	public void showFragment(Fragment fragment, boolean addToBackStack, int containerId)
	{
		// Message it to the fragment activity
		BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
		// The host must be a BaseFragmentActivity, or the cast above throws ClassCastException.
		activity.showFragment(fragment, addToBackStack, containerId);
	}

	public void showFragmentWithAnimation(Fragment fragment, boolean addToBackStack, int containerId, int enter, int exit, int popEnter, int popExit)
	{
		// Message it to the fragment activity
		BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
		activity.showFragmentWithAnimation(fragment, addToBackStack, containerId, enter, exit, popEnter, popExit);
	}

	public void showFragment(Fragment fragment, boolean addToBackStack)
	{
		// Message it to the container that holds this fragment
		showFragment(fragment, addToBackStack, getId());
	}
	
	/*
     * Show hide progress dialog
     */
    public synchronized void showProgressDialog(boolean show)
    {
        // Message it
        FragmentActivity activity = getActivity();
        // Unlike showFragment, this does nothing for hosts that are not a BaseFragmentActivity.
        if(activity instanceof BaseFragmentActivity) {
	        BaseFragmentActivity fragmentActivity = (BaseFragmentActivity)activity;
	        fragmentActivity.showProgressDialog(show);
        }
    }
    
    /*
     * Scale the compound drawable based on the textview size
     */
    public final Drawable scaleCompoundText(TextView textView, int compoundResource, int boundCorrection)
    {
    	// Get the drawable
    	BitmapDrawable originalDrawable = (BitmapDrawable)getActivity().getResources().getDrawable(compoundResource);

    	// Scale the bitmap
    	Bitmap drawableBitmap = originalDrawable.getBitmap();
    	int height = (int)(textView.getTextSize() + boundCorrection);
    	// Width keeps the image's aspect ratio at text-size height, then adds the correction.
    	// Example: a 40x20 image, text size 30 and correction 4 give height 34 and width
    	// 40*30/20+4 = 64.
    	int width = (int)(originalDrawable.getIntrinsicWidth()*textView.getTextSize()/originalDrawable.getIntrinsicHeight()) + boundCorrection;
    	
    	// Make the image
    	Drawable drawable = new BitmapDrawable(Bitmap.createScaledBitmap(drawableBitmap, width, height, true));
    	
    	// Return the drawable
    	return drawable;
    }
    
    /*
     * Inflate with layout id
     */
    public final void inflateWithLayout(int layoutId)
    {
    	// The container supplies layout params but is not attached to, so addView adds the view
    	// exactly once. Call only after onCreateView has set mFragmentContainer.
    	View myView = getActivity().getLayoutInflater().inflate(layoutId, mFragmentContainer, false);
    	mFragmentContainer.addView(myView);
    }
    
    /*
     * Returns the navigation bar
     */
    public NavigationBar getNavigationBar()
    {
    	return mNavigationBar;
    }
    
    /*
     * Sets the navigation bar visibility
     */
    public void setNavigationBarVisibility(int visibility)
    {
    	if(mNavigationBar != null) { 
    		mNavigationBar.setVisibility(visibility);
    	}
    }

    /*
     * Is Active?
     */
    public boolean isFragmentActive()
    {
    	return mFragmentActive;
    }

	public int getTabId()
	{
		return mTabId;
	}

	public void setTabId(int tabId)
	{
		this.mTabId = tabId;
	}

	public void receivedDataSetChanged()
	{
		// Marks pending data for this fragment. The flag is read through isRefreshRequested and
		// cleared by fragmentActivated.
		mRefreshRequested = true;
	}

	public void fragmentActivated()
	{
		mRefreshRequested = false;
	}

	public void hideKeyboard(View focussed)
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focussed.getWindowToken(),0);
	}

	public final boolean isRefreshRequested()
	{
		return mRefreshRequested;
	}
}
