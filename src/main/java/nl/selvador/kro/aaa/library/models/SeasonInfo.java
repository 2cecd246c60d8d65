/*
 * Holds a season's ids, title and dates, parsed from JSON, written back to JSON by createJson
 * under the same keys, and passed through a Parcel. The three formats carry the same six fields,
 * so a value survives any of the round trips unchanged.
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
 * Video season info model.
 */
public class SeasonInfo extends BaseJsonModel implements Parcelable {

    /**
     * The numeric fields default to 0, the same fallback parseJson passes for missing keys.
     */
    private long mId = 0;
    private long mSequence = 0;
    private long mShow = 0;
    private String mTitle = "";
    private String mDateStart = "";
    private String mDateEnd = "";

    @Override
    public void parseJson(JSONObject json) {
        // The last argument is the fallback for a missing key, so an absent "id", "sequence" or
        // "show" leaves 0.
        setId(getLongFromJson("id", json, 0));
        setSequence(getLongFromJson("sequence", json, 0));
        setShow(getLongFromJson("show", json, 0));
        setTitle(getStringFromJson("title", json));
        setDateStart(getStringFromJson("date_start", json));
        setDateEnd(getStringFromJson("date_end", json));
    }

    // ----------------------------------------------------------------
    // PARCELABLE
    // ----------------------------------------------------------------

    public static final Parcelable.Creator<SeasonInfo> CREATOR = new Parcelable.Creator<SeasonInfo>() {
        public SeasonInfo createFromParcel(Parcel source) {
            // Fields are read in the exact order writeToParcel writes them: three longs, then
            // three strings. Changing one side without the other shifts every later value.
            SeasonInfo seasonInfo = new SeasonInfo();

            seasonInfo.setId(source.readLong());
            seasonInfo.setSequence(source.readLong());
            seasonInfo.setShow(source.readLong());
            seasonInfo.setTitle(source.readString());
            seasonInfo.setDateStart(source.readString());
            seasonInfo.setDateEnd(source.readString());

            return seasonInfo;
        }

        public SeasonInfo[] newArray(int size) {
            return new SeasonInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror createFromParcel.
        dest.writeLong(getId());
        dest.writeLong(getSequence());
        dest.writeLong(getShow());
        dest.writeString(getTitle());
        dest.writeString(getDateStart());
        dest.writeString(getDateEnd());
    }

    /**
     * Writes the map from createParamsMap through JSONTools; the keys match parseJson, so
     * createJson output can be fed back to parseJson.
     */
    public String createJson() throws JSONException {
        JSONStringer jsonStringer = new JSONStringer();
        HashMap<String, Object> pairs = createParamsMap();
        JSONTools.parseHashMapToJson(jsonStringer, pairs);

        return jsonStringer.toString();
    }

    private HashMap<String, Object> createParamsMap() throws JSONException {
        // These keys must stay in step with the ones parseJson reads.
        HashMap<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("id", getId());
        pairs.put("sequence", getSequence());
        pairs.put("show", getShow());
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

    public long getSequence() {
        return this.mSequence;
    }

    public void setSequence(long sequence) {
        this.mSequence = sequence;
    }

    public long getShow() {
        return this.mShow;
    }

    public void setShow(long show) {
        this.mShow = show;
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
