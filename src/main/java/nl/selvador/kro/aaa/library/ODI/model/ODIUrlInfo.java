/*
 * Holds the intermediate URL read from the first response's "odi_url" field; optString leaves it
 * empty when the field is missing, and this value becomes the second request's target.
 */
package nl.selvador.kro.aaa.library.ODI.model;

import org.json.JSONObject;

public class ODIUrlInfo {

    private String mOdiUrl = "";

    public String getOdiUrl() {
        return mOdiUrl;
    }

    public void parseJSON(JSONObject json) {
        mOdiUrl = json.optString("odi_url");
    }

    public static ODIUrlInfo createFromJSON(JSONObject json) {
        ODIUrlInfo obj = new ODIUrlInfo();
        obj.parseJSON(json);
        return obj;
    }

}
