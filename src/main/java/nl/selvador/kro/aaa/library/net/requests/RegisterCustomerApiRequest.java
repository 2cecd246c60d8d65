/*
 * Registers a customer by POST with member id, postal code, platform type and, when known, an
 * existing uuid, then reads the server's reply into a RegisterCustomerItem. A reply counts as
 * successful only if it carries a non-blank "uuid". The identifier is a fixed path, used for both
 * the callback key and the URL tail built by the base class.
 */
package nl.selvador.kro.aaa.library.net.requests;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.models.RegisterCustomerItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the customer prior to retrieving videos
 */
public class RegisterCustomerApiRequest extends KROAAABaseApiRequest {


    public static final String REQUEST_IDENTIFIER_REGISTER_CUSTOMER = "register/customer";


    private String mRequestIdentifier;
    private RegisterCustomerItem mItem;


    public RegisterCustomerApiRequest(EIBaseApi api, Context context, String apiSuffix, String memberId,
                                      String postalCode, String uuid) {
        super(api, context, apiSuffix);

        // This must follow super, which sets GET.
        setHttpMethod(HTTPMETHOD_POST);

        mRequestIdentifier = REQUEST_IDENTIFIER_REGISTER_CUSTOMER;

        // A null or empty uuid is left out, so the request is sent without one.
        if ((uuid != null) && (uuid.length() > 0)) {
            getParams().put("uuid", uuid);
        }

        getParams().put("postal_code", postalCode);
        getParams().put("member_id", memberId);
        // The platform is always sent as "android".
        getParams().put("type", "android");
    }


    @Override
    public String getRequestIdentifier() {
        return mRequestIdentifier;
    }


    @Override
    public void onStartRequest() {

    }


    @Override
    public void parseResult(String json, EIBaseApiResponse response) {

        if ((json != null) && (json.length() > 0)) {

            try {

                final JSONObject responseJO = new JSONObject(json);
                // getString throws JSONException when the key is absent, and the catch below then
                // marks the response failed.
                final String uuid = responseJO.getString("uuid");

                // A blank value such as "  " skips parsing, leaving the success flag unchanged and
                // mItem null.
                if (uuid.trim().length() > 0) {
                    mItem = new RegisterCustomerItem();
                    mItem.parseJson(responseJO);

                    response.setResponseSuccess(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();

                response.setResponseSuccess(false);
            }
        }
    }


    @Override
    public String getMethodName() {
        return REQUEST_IDENTIFIER_REGISTER_CUSTOMER;
    }


    @Override
    public void onRequestSuccess(EIBaseApiResponse response) {
        // mItem is null here when no non-blank uuid was parsed.
        getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, mItem);
    }


    @Override
    public void onRequestFailed(EIBaseApiResponse response) {
        getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
    }
}
