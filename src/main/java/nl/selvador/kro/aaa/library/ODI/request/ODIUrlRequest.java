/*
 * Performs the first step of the stream lookup: POSTs a JSON body with device type, application
 * name, video id and an MD5 signature to the configured base URL, then parses the intermediate URL
 * from the JSON reply. The caller's Runnable runs when the request finishes, and the caller reads
 * isSuccess and getUrlInfo at that point.
 */
package nl.selvador.kro.aaa.library.ODI.request;

import nl.selvador.android.library.crypt.MD5;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.kro.aaa.library.ODI.model.ODIConfiguration;
import nl.selvador.kro.aaa.library.ODI.model.ODIUrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ODIUrlRequest extends ODIEIBaseApiRequest {


    private ODIConfiguration mConfiguration;
    private ODIUrlInfo mUrlInfo;

    public ODIUrlRequest(ODIConfiguration configuration, String videoId) {
        mConfiguration = configuration;
        setHttpMethod(HTTPMETHOD_POST);
        setPostBody(postBodyForConfiguration(mConfiguration, videoId).toString());
    }

    private JSONObject postBodyForConfiguration(ODIConfiguration configuration, String videoID) {
        JSONObject object;

        // Example: secret "s", application "app", device "and" and video "42" give "s_app_and_42",
        // whose MD5 digest is sent as the secret field.
        String hashFormat = "%S1_%S2_%S3_%S4";

        String hash = hashFormat.replace("%S1", configuration.getAppSecret());
        hash = hash.replace("%S2", configuration.getApplicationName());
        hash = hash.replace("%S3", configuration.getDeviceType());
        hash = hash.replace("%S4", videoID);
        hash = calculateSecret(hash);

        try {
            object = new JSONObject();
            object.put("device_type", configuration.getDeviceType());
            object.put("application", configuration.getApplicationName());
            object.put("secret", hash);
            object.put("video_id", videoID);
        } catch (JSONException ex) {
            object = null;
        }
        return object;
    }

    private String calculateSecret(String hash) {
        return MD5.stringToMD5(hash);
    }

    private Runnable mRunnable;

    /**
     * AsyncTask allows execute only once per instance, so each lookup needs a new request.
     */
    public void start(Runnable runnable) {
        mRunnable = runnable;
        execute();
    }

    @Override
    public String createUrl() {
        // The base URL is used as is, since a POST gets no query parameters appended.
        return mConfiguration.getBaseUrl();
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

        // An empty or null body leaves the success flag and mUrlInfo untouched; invalid JSON
        // clears mUrlInfo and marks the response failed.
        if (result != null && result.length() > 0) {
            try {
                responseJson = new JSONObject(result);
                mUrlInfo = ODIUrlInfo.createFromJSON(responseJson);
                response.setResponseSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                mUrlInfo = null;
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



    public ODIUrlInfo getUrlInfo() {
        return mUrlInfo;
    }
}
