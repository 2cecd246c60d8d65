/*
 * Builds a GET request for the full video list and turns each entry of the reply's "results" array
 * into a VideoItem. Through the base class, the fixed identifier serves as both the callback key
 * and the last URL segment with its query string. Unlike the tips request, nothing is cached. On
 * success the parsed list is passed on as an Object array.
 */
package nl.selvador.kro.aaa.library.net.requests;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.models.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches data from the video API
 */
public class GetVideosApiRequest extends KROAAABaseApiRequest {

    public static final String REQUEST_IDENTIFIER_GET_VIDEOS = "videos?limit=2000&page=1";

    private String mRequestIdentifier = REQUEST_IDENTIFIER_GET_VIDEOS;
    /**
     * The list is created once in the constructor and only appended to, so a second parse adds to
     * the earlier entries instead of replacing them.
     */
    private List<VideoItem> mVideosList;


    public GetVideosApiRequest(EIBaseApi api, Context context, String apiSuffix) {
        super(api, context, apiSuffix);

        mVideosList = new ArrayList<VideoItem>();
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

        // A null or empty body leaves the success flag unchanged and the list empty.
        if ((json != null) && (json.length() > 0)) {

            try {

                final JSONObject responseJO = new JSONObject(json);
                final JSONArray jsonArray = responseJO.getJSONArray("results");

                for (int i = 0; i < jsonArray.length(); i++) {

                    final VideoItem tempItem = new VideoItem();
                    // getJSONObject(i) throws JSONException on a non-object element. That stops
                    // the loop, leaves the earlier items in the list and marks the response
                    // failed.
                    tempItem.parseJson(jsonArray.getJSONObject(i));
                    mVideosList.add(tempItem);
                }

                response.setResponseSuccess(true);

            } catch (JSONException e) {
                e.printStackTrace();

                response.setResponseSuccess(false);
            }
        }
    }


    @Override
    public String getMethodName() {
        return REQUEST_IDENTIFIER_GET_VIDEOS;
    }


    @Override
    public void onRequestSuccess(EIBaseApiResponse response) {
        // Receivers get Object[] and must cast each element to VideoItem.
        getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, mVideosList.toArray());
    }


    @Override
    public void onRequestFailed(EIBaseApiResponse response) {
        getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
    }
}
