/*
 * Sends a POST that marks one video for a device and parses the reply into a MarkItem. The video
 * id is folded into the identifier, which the base class appends to its URL. For example, video 42
 * posts to ".../mark/video/42" with a device_token parameter. parseResult stores the item and
 * onRequestSuccess hands it to the API.
 */
package nl.selvador.kro.aaa.library.net.requests;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.models.MarkItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a video as read/viewed
 */
public class MarkVideoApiRequest extends KROAAABaseApiRequest {

    /**
     * This is only the prefix; each instance carries the video id in its own identifier.
     */
    public static final String REQUEST_MARK_VIDEO = "mark/video";

    private String mRequestIdentifier;
    private MarkItem mItem;


    public MarkVideoApiRequest(EIBaseApi api, Context context, String apiSuffix, String deviceToken, String videoId) {
        super(api, context, apiSuffix);

        // This must follow super, which sets GET.
        setHttpMethod(HTTPMETHOD_POST);

        mRequestIdentifier = "mark/video/" + videoId;
        // The token is added as given, with no null or empty check.
        getParams().put("device_token", deviceToken);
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

        // A null or empty body leaves the success flag unchanged and mItem null.
        if ((json != null) && (json.length() > 0)) {

            try {

                final JSONObject responseJO = new JSONObject(json);
                mItem = new MarkItem();
                mItem.parseJson(responseJO);

                response.setResponseSuccess(true);

            } catch (JSONException e) {
                e.printStackTrace();

                response.setResponseSuccess(false);
            }
        }
    }


    @Override
    public String getMethodName() {
        return mRequestIdentifier;
    }


    @Override
    public void onRequestSuccess(EIBaseApiResponse response) {
        // mItem is null here if no body was parsed.
        getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, mItem);
    }


    @Override
    public void onRequestFailed(EIBaseApiResponse response) {
        getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
    }
}
