/*
 * Holds the stream details parsed from the second request's JSON response; the manager reads only
 * the url from it.
 */
package nl.selvador.kro.aaa.library.ODI.model;

import org.json.JSONObject;

public class ODIVideoInfo {

    private int mErrorCode = 0;
    private String mFamily = "";
    private String mPath = "";
    private String mProtocol = "";
    private String mServer = "";
    private int mWait = 0;
    private String mUrl = "";

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getFamily() {
        return mFamily;
    }

    public String getPath() {
        return mPath;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getServer() {
        return mServer;
    }

    public int getWait() {
        return mWait;
    }

    public String getUrl() {
        return mUrl;
    }

    public void parseJSON(JSONObject json) {
        // A missing errorcode reads as -1, unlike the field's 0 before parsing, so an absent code
        // can be told apart; a missing wait reads as 0 and missing strings as empty.
        mErrorCode  = json.optInt("errorcode", -1);
        mFamily     = json.optString("family");
        mPath       = json.optString("path");
        mProtocol   = json.optString("protocol");
        mServer     = json.optString("server");
        mWait       = json.optInt("wait",0);
        mUrl        = json.optString("url");
    }

    /**
     * Builds and fills an instance in one step, giving a fresh object for each response.
     */
    public static ODIVideoInfo createFromJSON(JSONObject json) {
        ODIVideoInfo obj = new ODIVideoInfo();
        obj.parseJSON(json);
        return obj;
    }

}
