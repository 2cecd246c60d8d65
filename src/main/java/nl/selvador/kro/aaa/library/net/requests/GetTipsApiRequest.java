/*
 * Builds a GET request for the tips listing, parses the "results" array of the reply into TipItem
 * objects and hands them to the owning API. The base class appends getMethodName() to the
 * configured URL, version and apiSuffix, so the fixed identifier serves as both the path and the
 * query string. parseResult fills mTipsList and mJson. onRequestSuccess then caches the raw JSON
 * under the same identifier and passes the items on as an Object array.
 */
package nl.selvador.kro.aaa.library.net.requests;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.managers.CachingManager;
import nl.selvador.kro.aaa.library.models.TipItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches data from the tips API
 */
public class GetTipsApiRequest extends KROAAABaseApiRequest {


    /**
     * The fixed page size and page number are part of this key, so the cache entry and the URL
     * both name this exact query.
     */
    public static final String REQUEST_IDENTIFIER_GET_TIPS = "tips?limit=2000&page=1";


    /**
     * Raw reply text, kept only for caching; it stays null until a reply parses completely.
     */
    private String mJson;
    private String mRequestIdentifier = REQUEST_IDENTIFIER_GET_TIPS;
    private List<TipItem> mTipsList;


    public GetTipsApiRequest(EIBaseApi api, Context context, String apiSuffix) {
        super(api, context, apiSuffix);

        mTipsList = new ArrayList<TipItem>();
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

        // A null or empty body leaves the response's success flag untouched and the list empty.
        if ((json != null) && (json.length() > 0)) {

            try {

                JSONObject responseJO = new JSONObject(json);
                final JSONArray resultsJA = responseJO.getJSONArray("results");

                // Elements are appended in server order to whatever the list already holds.
                for (int i = 0; i < resultsJA.length(); i++) {

                    final TipItem tempItem = new TipItem();
                    tempItem.parseJson(resultsJA.getJSONObject(i));
                    mTipsList.add(tempItem);
                }

                // This is assigned only after every item has parsed, so a JSONException part way
                // through leaves it unset even though some items were already added.
                mJson = json;

                response.setResponseSuccess(true);

            } catch (JSONException e) {
                e.printStackTrace();

                response.setResponseSuccess(false);
            }
        }
    }


    @Override
    public String getMethodName() {
        return REQUEST_IDENTIFIER_GET_TIPS;
    }


    @Override
    public void onRequestSuccess(EIBaseApiResponse response) {
        CachingManager.saveResponse(getContext(), REQUEST_IDENTIFIER_GET_TIPS, mJson);

        // toArray() yields Object[], so receivers must cast each element to TipItem.
        getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this, mTipsList.toArray());
    }


    @Override
    public void onRequestFailed(EIBaseApiResponse response) {
        getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
    }
}
