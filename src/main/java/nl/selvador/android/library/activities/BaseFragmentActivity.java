/*
 * Base activity for screens built from support-library fragments. It records whether it sits
 * between onResume and onPause, and uses that flag with a counter so overlapping callers share one
 * progress dialog, which closes once the hide calls bring the count to zero or below. Its fragment
 * helpers put a fragment into a container view by id, tag it and any back-stack entry with the
 * fragment's class name, and do nothing for ids of zero or less.
 */
package nl.selvador.android.library.activities;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import nl.selvador.android.library.ui.EIProgressDialog;

public abstract class BaseFragmentActivity extends FragmentActivity
{
	// Attributes
	private boolean mActivityActive;
    /**
     * The dialog shared by every showProgressDialog caller; null before the first show and after a
     * dismissal here.
     */
    private EIProgressDialog mProgressDialog;
    /**
     * Count of show(true) calls not yet matched by show(false).
     */
    private int mProgressProcesses;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Requests a 32-bit window surface with 8 bits per channel, alpha included, instead of the
        // default format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }


    /**
     * The platform's four-argument variant would hand a layout's fragment tag to the platform
     * fragment manager; the support library's three-argument variant inflates support fragments.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared again in onPause, so the flag is true only while the activity is resumed.
        mActivityActive = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Not active anymore
        mActivityActive = false;
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
    	super.onStop();
    }

    /*
     * Show hide progress dialog
     */
	public synchronized void showProgressDialog(boolean show)
    {
        if(show) {
            // A dialog is built when none exists, or when the count is zero while resumed.
            // Example: two show(true) calls create one dialog and count 2; one show(false) leaves
            // 1 and the dialog open; the next brings 0 and dismisses it.
            if((mProgressProcesses == 0 && mActivityActive) || mProgressDialog == null) {
                // Create and start the progress dialog
                mProgressDialog = EIProgressDialog.show(this, "", "", false, true, null);
            }

            // Increase the process counter
            mProgressProcesses++;
        } else {
            // Decrease the process counter
            mProgressProcesses--;

            // Do we need to show any progress
            if(mProgressProcesses <= 0 && mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                // Clamping to zero on dismissal drops any negative count, so the next show(true)
                // starts again from zero.
                mProgressProcesses = 0;
            }
        }
    }
	
	public void showFragment(Fragment fragment, boolean addToBackStack, int containerId, int pageIndex)
	{
		// Message it
		showFragment(fragment, addToBackStack, containerId);
	}
  
    public void showFragment(Fragment fragment, boolean addToBackStack, int containerId)
    {
    	// Ids of zero or less mean no container: the method returns without touching the fragment
    	// or the manager.
    	if(containerId > 0) {
	    	// Get the arguments
    		Bundle bundle = fragment.getArguments();
    		if(bundle == null) {
    			bundle = new Bundle();
    		}
	    		
	    	// Set the arguments
	    	fragment.setArguments(bundle);
	    	 
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    	// Replace removes the fragments currently added to the container and adds this one,
	    	// tagged with its class name for findFragmentByTag.
	    	ft.replace(containerId, fragment, fragment.getClass().getName());
			
	    	// Back stack
	    	if(addToBackStack) {
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.addToBackStack(fragment.getClass().getName());
	    	} else {
		    	// Disable back stack popping
		    	ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.disallowAddToBackStack();
	    	}
	    	
			ft.commit();
    	}
    }

    public void showFragmentWithAnimation(Fragment fragment, boolean addToBackStack, int containerId, int enter, int exit, int popEnter, int popExit)
    {
    	if(containerId > 0) {
	    	// Get the arguments
    		Bundle bundle = fragment.getArguments();
    		if(bundle == null) {
    			bundle = new Bundle();
    		}
	    		
	    	// Set the arguments
	    	fragment.setArguments(bundle);
	    	 
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    	// Set before replace so the animations apply to it; enter and exit play now, popEnter
	    	// and popExit when the entry is popped.
	    	ft.setCustomAnimations(enter, exit, popEnter, popExit);
	    	ft.replace(containerId, fragment, fragment.getClass().getName());
			
	    	// Back stack
	    	if(addToBackStack) {
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.addToBackStack(fragment.getClass().getName());
	    	} else {
		    	// Disable back stack popping
		    	ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.disallowAddToBackStack();
	    	}
	    	
			ft.commit();
    	}
    }
	  	
	public void addFragment(Fragment fragment, boolean addToBackStack, int containerId, int pageIndex)
	{
		showFragment(fragment, addToBackStack, containerId);
	}
  
  	public void addFragment(Fragment fragment, boolean addToBackStack, int containerId)
  	{
    	if(containerId > 0) {
	    	// Get the arguments
    		Bundle bundle = fragment.getArguments();
    		if(bundle == null) {
    			bundle = new Bundle();
    		}
	    		
	    	// Set the arguments
	    	fragment.setArguments(bundle);
	    	 
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    	// Unlike replace, add keeps the fragments already in the container and stacks this one
	    	// over them.
	    	ft.add(containerId, fragment, fragment.getClass().getName());

	    	// Back stack
			if(addToBackStack) {
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.addToBackStack(fragment.getClass().getName());
			} else {
	    		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
	    		ft.disallowAddToBackStack();
			}
			
			ft.commit();
    	}
  	}

	public boolean isActivityActive()
	{
		return mActivityActive;
	}
}
