/*
 * Holds a show's id, application id, title and dates, parsed from JSON, written back by createJson
 * under the same keys, and passed through a Parcel. All three formats carry the same five fields,
 * so the values round-trip unchanged.
 */
package nl.selvador.kro.aaa.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import nl.selvador.android.library.models.BaseJsonModel;
import nl.selvador.android.library.utils.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Video show info model.
 */
public class ShowInfo extends BaseJsonModel implements Parcelable {

    /**
     * The numeric fields default to 0, the same fallback parseJson uses for missing keys.
     */
    private long mId = 0;
    private long mApplication = 0;
    private String mTitle = "";
    private String mDateStart = "";
    private String mDateEnd = "";

    @Override
    public void parseJson(JSONObject json) {
        // A missing "id" or "application" key yields 0, the fallback given as the last argument.
        setId(getLongFromJson("id", json, 0));
        setApplication(getLongFromJson("application", json, 0));
        setTitle(getStringFromJson("title", json));
        setDateStart(getStringFromJson("date_start", json));
        setDateEnd(getStringFromJson("date_end", json));
    }

    // ----------------------------------------------------------------
    // PARCELABLE
    // ----------------------------------------------------------------

    public static final Parcelable.Creator<ShowInfo> CREATOR = new Parcelable.Creator<ShowInfo>() {
        public ShowInfo createFromParcel(Parcel source) {
            // The read order (two longs, then three strings) must match writeToParcel exactly, or
            // every later value shifts.
            ShowInfo showInfo = new ShowInfo();

            showInfo.setId(source.readLong());
            showInfo.setApplication(source.readLong());
            showInfo.setTitle(source.readString());
            showInfo.setDateStart(source.readString());
            showInfo.setDateEnd(source.readString());

            return showInfo;
        }

        public ShowInfo[] newArray(int size) {
            return new ShowInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors createFromParcel's order field by field.
        dest.writeLong(getId());
        dest.writeLong(getApplication());
        dest.writeString(getTitle());
        dest.writeString(getDateStart());
        dest.writeString(getDateEnd());
    }

    /**
     * Serialises the createParamsMap map through JSONTools; the keys match parseJson, so the
     * output parses back into an equal ShowInfo.
     */
    public String createJson() throws JSONException {
        JSONStringer jsonStringer = new JSONStringer();
        HashMap<String, Object> pairs = createParamsMap();
        JSONTools.parseHashMapToJson(jsonStringer, pairs);

        return jsonStringer.toString();
    }

    private HashMap<String, Object> createParamsMap() throws JSONException {
        // These key names must stay in step with parseJson.
        HashMap<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("id", getId());
        pairs.put("application", getApplication());
        pairs.put("title", getTitle());
        pairs.put("date_start", getDateStart());
        pairs.put("date_end", getDateEnd());

        return pairs;
    }


    // ----------------------------------------------------------------
    // GETTERS & SETTERS
    // ----------------------------------------------------------------

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getApplication() {
        return this.mApplication;
    }

    public void setApplication(long application) {
        this.mApplication = application;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDateStart() {
        return this.mDateStart;
    }

    public void setDateStart(String dateStart) {
        this.mDateStart = dateStart;
    }

    public String getDateEnd() {
        return this.mDateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.mDateEnd = dateEnd;
    }
}
