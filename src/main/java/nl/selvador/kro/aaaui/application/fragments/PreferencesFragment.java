/*
 * Shows the settings screen: a parental-control checkbox, a Wi-Fi checkbox, two logo links and
 * optional login/membership controls whose text follows the login state. onCreateView wires the
 * views and listeners, logs the page view and sets initial texts. While the fragment is resumed it
 * listens for "ACTION_LOCK_CHANGED" local broadcasts and re-runs the login-dependent setup.
 * Logging out through the confirm dialog clears the stored customer data and sends that same
 * broadcast, so this fragment and any other listener refresh together.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.ui.NavigationBar;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;
import nl.selvador.kro.aaa.library.video.managers.IVideoManager;
import nl.selvador.kro.aaaui.application.KROAAAApplication;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.managers.KRODialogManager;

public class PreferencesFragment extends BaseFragment {

	private IVideoManager mVideoManager;
	
	/**
	 * The two checkbox states are persisted through Utils; initListeners loads them before
	 * attaching listeners.
	 */
	private CheckBox mParentControl;
	private CheckBox mUseWiFi;
	private TextView mAboutInfo;
	/**
	 * Only touched behind null checks, so the login button and membership header steps are skipped
	 * while these are null.
	 */
	private Button mLogin = null;
	private TextView mMembershipHeader = null;
	
	private TextView mParentControlHeader;
	private TextView mWiFiHeader;
	private TextView mAboutHeader;
	
	private ImageView mElementsLogo;
	private ImageView mKroLogo;
	
	private LinearLayout mRootView;
	
	/**
	 * Runs only between onResume and onPause, so broadcasts sent while paused are not seen here.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Lock changed - re-check login status
			configureLoginButton();
			configureMembershipField();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Views are looked up in the view returned by super.onCreateView, so they must exist in
		// that view once this layout is inflated.
		inflateWithLayout(R.layout.fragment_preferences);
		
		// The host activity must implement IVideoManager, or this cast throws ClassCastException.
		mVideoManager = (IVideoManager) getActivity();
		
		initViews(view);
		
		addNavigationBar();
		
		configureMembershipField();
		configureLoginButton();		
		// Must follow initViews, because the listeners are attached to the fields it fills.
		initListeners();
				
		// Log API for analytics
		KROAAAApi api = KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix));
		// Runs on every view creation, so returning to this screen through the back stack logs the
		// page again.
		api.logPage(SiteStatRequest.SETTINGS_SCREEN);
				
		return view;
	}
	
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
	
	private void initViews(View rootView) {

		mParentControlHeader = (TextView) rootView.findViewById(R.id.preferences_parent_control_header);
		mWiFiHeader = (TextView) rootView.findViewById(R.id.preferences_wifi_header);
		mAboutHeader = (TextView) rootView.findViewById(R.id.preferences_about_header);
		
		mParentControl = (CheckBox) rootView.findViewById(R.id.preferences_parent_control);
		mUseWiFi = (CheckBox) rootView.findViewById(R.id.preferences_wifi);
		
		mAboutInfo = (TextView) rootView.findViewById(R.id.preferences_about_info);
		
		mRootView = (LinearLayout) rootView.findViewById(R.id.preferences_root_view);
		
		mKroLogo = (ImageView) rootView.findViewById(R.id.preferences_logo_kro);
		mElementsLogo = (ImageView) rootView.findViewById(R.id.preferences_logo_elements);
	}
	
	/**
	 * Adds Navigation Bar to Fragment
	 */
	private void addNavigationBar() {
		
		// Sets NavigationBar visibility
		setNavigationBarVisibility(View.VISIBLE);
		// Gets NavigationBar object
		NavigationBar navigationBar = getNavigationBar();
		
		// Sets NavigationBar title and background
		navigationBar.setNavigationBarTitle(R.drawable.bar, R.string.preferences_header);
		// Sets NavigationBar right button
		navigationBar.setRightButton(R.drawable.button_selector_gray, R.string.bar_close, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing pops the top back-stack entry, which is this fragment when it was shown
				// with addToBackStack.
				getFragmentManager().popBackStack();
			}
		});
	}
	
	private void configureLoginButton() {
		if (mLogin != null) {
			if(isLoggedIn())
				mLogin.setText(getString(R.string.preferences_logout));
			else
				mLogin.setText(getString(R.string.preferences_login));
		}
	}
	
	private void configureMembershipField() { 
		// When logged in, the header shows the membership label and the customer number on a
		// second line.
		if (mMembershipHeader != null) {
			if (isLoggedIn()) {
				// Gets application object
				KROAAAApplication app = (KROAAAApplication) getActivity().getApplication();
				// Gets customer's number from the application
				mMembershipHeader.setText(getString(R.string.preferences_membership) + "\n" + app.getCustomerNumber());	    
			} 
			else {
				mMembershipHeader.setText(getString(R.string.preferences_membership));
			}
		}
	}

	/**
	 * checks if customer hash and customer number are available
	 * @return
	 */
	private boolean isLoggedIn() {
		KROAAAApplication app = (KROAAAApplication) getActivity().getApplication();
		// Both values must be non-empty: a stored hash with an empty customer number counts as
		// logged out; after logout() both are "", so this returns false.
		return ((app.getCustomerHash().length() > 0) && (app.getCustomerNumber().length() > 0));
	}

	
	private void initListeners() {
		// An OnClickListener makes the root clickable, so taps on empty parts of the screen are
		// consumed here and do not reach views beneath the full-screen fragment.
		mRootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { }
		});
		
		if (mLogin != null){
			mLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isLoggedIn()){
						showLogoutDialog();
					}
					else{
						// Not logged in, so the click opens the membership screen in the
						// full-screen container and adds it to the back stack.
						showFragment(MembershipFragment.newInstance(0, MembershipFragment.CALLER_MAIN), true, R.id.main_fullscreen_additional_body);
					}
				}
			});
		}
		
		boolean isChecked = Utils.loadParentControl(getActivity());
		// Set before the listener is attached, so restoring the saved state does not write it
		// back.
		mParentControl.setChecked(isChecked);
		mParentControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.saveParentControl(getActivity(), isChecked);
			}
		});
		
		isChecked = Utils.loadThreeGPermission(getActivity());
		mUseWiFi.setChecked(isChecked);
		mUseWiFi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The same boolean is saved and passed to the video manager, so the player follows
				// the new setting without a restart.
				Utils.saveThreeGPermission(getActivity(), isChecked);
				
				if (mVideoManager != null)
					mVideoManager.setWifiOnly(isChecked);
			}
		});
		
		mKroLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.openInBrowser(getActivity(), getActivity().getString(R.string.preferences_logo_kro_url));
			}
		});

		mElementsLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.openInBrowser(getActivity(), getActivity().getString(R.string.preferences_logo_elements_url));
			}
		});
	}

	/**
	 * Removes session and login information
	 */
	private void logout() {
		// Gets application object
		KROAAAApplication app = (KROAAAApplication) getActivity().getApplication();
		// Sets values
		app.setCustomerHash("");
		// Clears both the in-memory values on the application and the persisted copy, so the
		// logged-out state survives a restart.
		app.setCustomerNumber("");
		Utils.saveCustomerInfo(getActivity(), "", "");		
	}

	/**
	 * show logout Dialog
	 */
	private void showLogoutDialog(){
		// Creates confirmation dialog
		Dialog d = KRODialogManager.createConfirmDialog(getActivity(), 
				R.string.app_dialog_logout_title, 
				R.string.app_dialog_logout_message, 
				R.string.app_dialog_logout_negative, 
				R.string.app_dialog_positive, 
				false, 
				mLogoutListener);    		
		// Sets visible
		d.show();
	}

	/**
	 * Only BUTTON_NEUTRAL logs out and broadcasts; BUTTON_POSITIVE and any other value do nothing
	 * here.
	 */
	private DialogInterface.OnClickListener mLogoutListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				break;
			case Dialog.BUTTON_NEUTRAL:

				// Cleans account
				logout();
				// login status changed - notify fragments
				notifyLockChanged();
				break;
			}
		}


	};

	/**
	 * notifies listener about Lock Change
	 */
	private void notifyLockChanged(){
		// The action string must match the filter in registerReceiver, and any other receivers of
		// this action, exactly.
		Intent intent = new Intent("ACTION_LOCK_CHANGED");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);				
	}

	/**
	 * registers the lock change receiver with LocalBroadcastManager
	 */
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter("ACTION_LOCK_CHANGED");
		// Called from onResume and undone in onPause, so registrations stay paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * unregisters the lock change receiver from LocalBroadcastManager
	 */
	private void unregisterReceiver(){
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}
	
}
