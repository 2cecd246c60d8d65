/*
 * Collects a membership number and postcode, checks that both are filled in, and registers the
 * customer through the shared API instance. The position and caller code come from the fragment
 * arguments written by newInstance. On a successful response it stores the customer hash and
 * number in the application and the hash as uuid in preferences. It then broadcasts a lock change
 * and closes according to the caller code. The fragment joins the API listeners when a
 * registration starts and leaves them in onDestroy, and each callback ignores request paths other
 * than customer registration.
 */
package nl.selvador.kro.aaaui.application.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.selvador.android.library.fragments.BaseFragment;
import nl.selvador.android.library.managers.Utils;
import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.android.library.ui.NavigationBar;
import nl.selvador.kro.aaa.library.models.RegisterCustomerItem;
import nl.selvador.kro.aaa.library.net.KROAAAApi;
import nl.selvador.kro.aaa.library.net.requests.RegisterCustomerApiRequest;
import nl.selvador.kro.aaa.library.sitestat.SiteStatRequest;
import nl.selvador.kro.aaaui.application.KROAAAApplication;
import nl.selvador.kro.aaaui.application.R;
import nl.selvador.kro.aaaui.application.managers.KRODialogManager;

public class MembershipFragment extends BaseFragment implements EIBaseApiRequestListener
{
  /**
   * Caller codes choose what closeWithCallerAction does after success; the default of 0, used when
   * no caller argument is present, matches none of them, so the fragment then stays open.
   */
  public static final int CALLER_VIDEO_ITEM = 101;
  public static final int CALLER_VIDEO_DETAILS_ITEM = 102;
  public static final int CALLER_MAIN = 103;

  /**
   * Index of the video that led here; only used to reopen its details when the caller is
   * CALLER_VIDEO_ITEM.
   */
  private int mPosition = 0;
  private int mCaller = 0;
  private EditText mMembershipNumber;
  private EditText mPostcode;
  private Button mStore;
  private TextView mDescription;
  private TextView mDescriptionContact;

  /**
   * The "position" and "caller" keys must match those read by getPositionFromBundle and
   * getCallerFromBundle.
   */
  public static MembershipFragment newInstance(int position, int caller)
  {
    MembershipFragment fragment = new MembershipFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    args.putInt("caller", caller);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    mPosition = getPositionFromBundle(getArguments());
    mCaller = getCallerFromBundle(getArguments());

    // initWidgets looks the fields up in rootView, so the layout has to be inflated first.
    inflateWithLayout(R.layout.fragment_membership);
    addNavigationBar();
    initWidgets(rootView);
    initListeners();

    KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix)).logPage(SiteStatRequest.LOGIN_SCREEN);

    return rootView;
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    KROAAAApi kroApi = KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix));
    // Detaches from the shared API instance that registerCustomer attached this fragment to.
    kroApi.removeListener(this);
  }

  // <editor-fold desc="Implementation of EIBaseApiRequestListener">
  @Override
  public void onApiRequestStart(String apiPath)
  {
    // The shared API reports every request path to each listener; compareTo returning 0 means the
    // strings are equal, so only registration requests are handled.
    if(apiPath.compareTo(RegisterCustomerApiRequest.REQUEST_IDENTIFIER_REGISTER_CUSTOMER) == 0)
    {
      showProgressDialog(true);
    }
  }

  @Override
  public void onApiRequestProgress(String apiPath, Object... values)
  {
  }

  @Override
  public void onApiRequestFinishedSuccessful(String apiPath, EIBaseApiResponse apiResponse, EIBaseApiRequest apiRequest, Object... values)
  {
    if(apiPath.compareTo(RegisterCustomerApiRequest.REQUEST_IDENTIFIER_REGISTER_CUSTOMER) == 0)
    {
      showProgressDialog(false);

      // A result that is missing or of another type hides the progress dialog but stores nothing,
      // sends no broadcast and leaves the fragment open.
      if((values != null && values.length > 0) && values[0] instanceof RegisterCustomerItem)
      {
        RegisterCustomerItem item = (RegisterCustomerItem) values[0];

        // store the customer hash and number in the application
        if(item != null)
        {
          KROAAAApplication app = (KROAAAApplication) getActivity().getApplication();
          app.setCustomerHash(item.getCustomerHash());
          // The number is read back from the input field when the response arrives, not taken from
          // the response.
          app.setCustomerNumber(mMembershipNumber.getText().toString());
          app.saveCustomerInfo();

          // store customerHash as uuid in preferences
          if(item.getCustomerHash() != null)
          {
            // The saved uuid is the one registerCustomer loads and sends with the next
            // registration.
            Utils.saveUuid(getActivity(), item.getCustomerHash());
          }
        }

        // notify interested parties about lock change
        notifyLockChanged();

        // caller specific behaviour
        closeWithCallerAction(mCaller);
      }
    }
  }

  @Override
  public void onApiRequestFinishedFailure(String apiPath, EIBaseApiResponse apiResponse, EIBaseApiRequest apiRequest)
  {
    if(apiPath.compareTo(RegisterCustomerApiRequest.REQUEST_IDENTIFIER_REGISTER_CUSTOMER) == 0)
    {
      showProgressDialog(false);

      Dialog alert;
      // HTTP 400 is shown as rejected membership data; any other failure code, for example 500,
      // gets the generic connection error dialog.
      if(apiResponse.getResponseCode() == 400)
      {
        alert = KRODialogManager.createAlertInfoDialog(getActivity(),
            R.string.app_dialog_info_register_customer_title,
            R.string.app_dialog_info_register_customer_message);
      }
      else
      {
        alert = KRODialogManager.createAlertInfoDialog(getActivity(),
            R.string.app_dialog_error_title,
            R.string.app_dialog_connection_error_message);
      }
      alert.show();
    }
  }
  // </editor-fold>

  private int getPositionFromBundle(Bundle bundle)
  {
    // Falls back to 0 when the arguments are null or lack the key.
    int result = 0;

    if(bundle != null)
    {
      if(bundle.containsKey("position"))
      {
        result = bundle.getInt("position");
      }
    }

    return result;
  }

  private int getCallerFromBundle(Bundle bundle)
  {
    // A missing value yields 0, which matches no caller constant.
    int result = 0;

    if(bundle != null)
    {
      if(bundle.containsKey("caller"))
      {
        result = bundle.getInt("caller");
      }
    }

    return result;
  }

  private void addNavigationBar()
  {
    setNavigationBarVisibility(View.VISIBLE);

    NavigationBar navigationBar = getNavigationBar();
    navigationBar.setNavigationBarTitle(R.drawable.bar, R.string.membership_header);
    navigationBar.setRightButton(R.drawable.button_selector_gray, R.string.bar_close, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Closing pops this fragment without registering or broadcasting anything.
        getFragmentManager().popBackStack();
      }
    });
    navigationBar.titleLeft(getActivity(), 10f);
  }

  private void initWidgets(View rootView)
  {
    mMembershipNumber = (EditText) rootView.findViewById(R.id.membership_number);
    mPostcode = (EditText) rootView.findViewById(R.id.membership_postcode);

    mStore = (Button) rootView.findViewById(R.id.membership_store);
    mDescription = (TextView) rootView.findViewById(R.id.membership_description);
    mDescriptionContact = (TextView) rootView.findViewById(R.id.membership_description_contact);
  }

  private void initListeners()
  {
    mStore.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        store();
      }
    });

    // Enter on the postcode field submits like the store button; only ACTION_DOWN triggers it, so
    // one key press calls store once, and returning true consumes the key.
    mPostcode.setImeActionLabel(getString(R.string.membership_store), KeyEvent.KEYCODE_ENTER);
    mPostcode.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
          store();
          return true;
        }
        return false;
      }
    });
  }

  private void store()
  {
    // Registration starts only when validation passes; each failed check already showed its own
    // dialog.
    boolean isValid = validateCustomerInfo();
    if(isValid)
    {
      registerCustomer();
    }
  }

  private boolean validateCustomerInfo()
  {
    // Only emptiness after trimming is checked, so "   " counts as empty, while any non-blank text
    // passes without format checks.
    boolean isMembershipEmpty = true;
    boolean isPostcodeEmpty = true;

    String numberString = mMembershipNumber.getText().toString().trim();
    String postcodeString = mPostcode.getText().toString().trim();

    if(postcodeString.length() > 0)
    {
      isPostcodeEmpty = false;
    }

    if(numberString.length() > 0)
    {
      isMembershipEmpty = false;
    }

    // Exactly one dialog is shown for the most specific problem: if both fields are empty, only
    // the combined dialog appears, not the two single ones.
    if(isMembershipEmpty && isPostcodeEmpty)
    {
      Dialog alert = KRODialogManager.createAlertInfoDialog(getActivity(),
          R.string.app_dialog_membership_and_postcode_empty_title,
          R.string.app_dialog_membership_and_postcode_empty_message);
      alert.show();
    }
    else if(isMembershipEmpty)
    {
      Dialog alert = KRODialogManager.createAlertInfoDialog(getActivity(),
          R.string.app_dialog_membership_empty_title,
          R.string.app_dialog_membership_empty_message);
      alert.show();
    }
    else if(isPostcodeEmpty)
    {
      Dialog alert = KRODialogManager.createAlertInfoDialog(getActivity(),
          R.string.app_dialog_postcode_empty_title,
          R.string.app_dialog_postcode_empty_message);
      alert.show();
    }

    return !isMembershipEmpty && !isPostcodeEmpty;
  }

  private void registerCustomer()
  {
    String numberString = mMembershipNumber.getText().toString().trim();
    String postcodeString = mPostcode.getText().toString().trim();
    // This uuid may be a customer hash saved by an earlier successful registration.
    String uuid = Utils.loadUuid(getActivity());

    KROAAAApi kroApi = KROAAAApi.getInstance(getActivity(), getActivity().getString(R.string.api_suffix));
    // Adding the listener before the request lets onApiRequestStart show the progress dialog; each
    // call adds it again, and onDestroy removes it.
    kroApi.addListener(this);
    kroApi.registerCustomer(numberString, postcodeString, uuid);
  }

  private void notifyLockChanged()
  {
    // Sent through LocalBroadcastManager, so only receivers in this app registered for this exact
    // action string get it.
    Intent intent = new Intent("ACTION_LOCK_CHANGED");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
  }

  private void closeWithCallerAction(int caller)
  {
    // For CALLER_VIDEO_ITEM this fragment is popped first and then the video details for mPosition
    // are shown in the fullscreen body, so the details replace the form rather than sitting under
    // it.
    if(caller == CALLER_VIDEO_ITEM)
    {
      // return to videos listing
      getFragmentManager().popBackStack();

      // go to details
      showFragment(VideoDetailsFragment.newInstance(mPosition), true, R.id.main_fullscreen_body);
    }
    else if(caller == CALLER_VIDEO_DETAILS_ITEM)
    {
      // return to videos details
      getFragmentManager().popBackStack();
    }
    else if(caller == CALLER_MAIN)
    {
      getFragmentManager().popBackStack();
    }
  }
}
