/*
 * Asks the server by POST for the stream details of one video and parses the whole reply object
 * into a single VideoStreamItem. The video id is folded into the identifier. That identifier is
 * both the key reported to the API callbacks and the path the base class appends to its URL, so id
 * 42 gives ".../videos/stream/42". parseResult sets the item and onRequestSuccess passes it on.
 */
package nl.selvador.kro.aaa.library.net.requests;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.models.VideoStreamItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches data from the video streams api
 */
public class GetVideoStreamApiRequest extends KROAAABaseApiRequest {

    /**
     * This is only the prefix; each instance uses its own identifier with the video id added.
     */
    public static final String REQUEST_IDENTIFIER_GET_VIDEO_STREAM = "videos/stream";

    private String mRequestIdentifier;
    private VideoStreamItem mItem;


    /**
     * customerHash must not be null because its length is read. An empty hash sends no
     * customer_hash parameter.
     */
    public GetVideoStreamApiRequest(EIBaseApi api, Context context, String apiSuffix, String customerHash, String videoId) {
        super(api, context, apiSuffix);

        // This overrides the GET set by the base constructor, so it must come after super.
        setHttpMethod(HTTPMETHOD_POST);

        mRequestIdentifier = "videos/stream/" + videoId;

        if (customerHash.length() > 0) {
            getParams().put("customer_hash", customerHash);
        }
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

        // A null or empty body neither sets nor clears the success flag, and mItem stays null.
        if ((json != null) && (json.length() > 0)) {

            try {

                final JSONObject responseJO = new JSONObject(json);
                mItem = new VideoStreamItem();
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
