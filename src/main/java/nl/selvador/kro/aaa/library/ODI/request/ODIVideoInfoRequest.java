/*
 * Performs the second step of the stream lookup: a GET on the odi_url from the first reply,
 * parsing the JSON answer into stream details. Like the first request, it runs one caller Runnable
 * on either outcome.
 */
package nl.selvador.kro.aaa.library.ODI.request;

import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.ODI.model.ODIUrlInfo;
import nl.selvador.kro.aaa.library.ODI.model.ODIVideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ODIVideoInfoRequest extends ODIEIBaseApiRequest {

    private ODIVideoInfo mVideoInfo;
    private String mVideoUrl;

    public ODIVideoInfoRequest(ODIUrlInfo urlinfo) {
        // No params are added, so the URL is fetched exactly as received.
        mVideoUrl = urlinfo.getOdiUrl();
        setHttpMethod(HTTPMETHOD_GET);
    }

    private Runnable mRunnable;

    public void start(Runnable runnable) {
        // Stored before execute so the main-thread callbacks can run it.
        mRunnable = runnable;
        execute();
    }

    @Override
    public String createUrl() {
        return mVideoUrl;
    }

    @Override
    public String getRequestIdentifier() {
        return "";
    }

    @Override
    public void onStartRequest() {

    }

    @Override
    public void parseResult(String result, EIBaseApiResponse response) {
        JSONObject responseJson;

        // Empty or null bodies leave success and mVideoInfo untouched; invalid JSON clears
        // mVideoInfo and marks the response failed.
        if (result != null && result.length() > 0) {
            try {
                responseJson = new JSONObject(result);
                mVideoInfo = ODIVideoInfo.createFromJSON(responseJson);
                response.setResponseSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                mVideoInfo = null;
                response.setResponseSuccess(false);
            }
        }
    }

    @Override
    public void onRequestSuccess(EIBaseApiResponse response) {
        mRunnable.run();
    }

    @Override
    public void onRequestFailed(EIBaseApiResponse response) {
        mRunnable.run();
    }

    public ODIVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

}
