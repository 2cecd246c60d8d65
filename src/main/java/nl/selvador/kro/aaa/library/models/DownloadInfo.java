/*
 * Holds two download variants, each with a URL and a size, together with dates and a key, read
 * from JSON and written back through createJson or a Parcel. selectDownloadQuality chooses a
 * variant from the display size and falls back to whichever URL exists, after which getDownloadUrl
 * and getDownloadSize report the chosen variant. The choice flag travels through a Parcel but is
 * not written to JSON, so after a JSON round trip selectDownloadQuality has to be called again.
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
 * Video download info model. Handle available quality details.
 */
public class DownloadInfo extends BaseJsonModel implements Parcelable {

    /**
     * These start empty; selectDownloadQuality treats an empty URL as a variant that is not
     * available.
     */
    private String mUrlLowQuality = "";
    private String mUrlHighQuality = "";

    private long mSizeLowQuality = 0;
    private long mSizeHighQuality = 0;

    private String mDateStart = "";
    private String mDateEnd = "";

    private String mKey = "";

    /**
     * Set only by selectDownloadQuality, its setter or the Parcel; false means the high-quality
     * variant is used.
     */
    private boolean mUseLowQuality = false;

    @Override
    public void parseJson(JSONObject json) {
        // parseJson leaves mUseLowQuality unchanged, so a choice made earlier survives a re-parse.
        setUrlLowQuality(getStringFromJson("low_quality", json));
        setUrlHighQuality(getStringFromJson("high_quality", json));
        setSizeLowQuality(getLongFromJson("size_low_quality", json, 0));
        setSizeHighQuality(getLongFromJson("size_high_quality", json, 0));
        setDateStart(getStringFromJson("date_start", json));
        setDateEnd(getStringFromJson("date_end", json));
        setKey(getStringFromJson("key", json));
    }

    // ----------------------------------------------------------------
    // PARCELABLE
    // ----------------------------------------------------------------

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        public DownloadInfo createFromParcel(Parcel source) {
            // Fields must be read in exactly the order writeToParcel writes them.
            DownloadInfo downloadInfo = new DownloadInfo();

            downloadInfo.setUrlLowQuality(source.readString());
            downloadInfo.setUrlHighQuality(source.readString());
            downloadInfo.setSizeLowQuality(source.readLong());
            downloadInfo.setSizeHighQuality(source.readLong());
            downloadInfo.setDateStart(source.readString());
            downloadInfo.setDateEnd(source.readString());
            downloadInfo.setKey(source.readString());
            // Restores the boolean from the 1 or 0 that writeToParcel stores.
            downloadInfo.setUseLowQuality(source.readInt() > 0);

            return downloadInfo;
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUrlLowQuality());
        dest.writeString(getUrlHighQuality());
        dest.writeLong(getSizeLowQuality());
        dest.writeLong(getSizeHighQuality());
        dest.writeString(getDateStart());
        dest.writeString(getDateEnd());
        dest.writeString(getKey());
        // Booleans go through the Parcel as an int, 1 for true and 0 for false.
        dest.writeInt(isUseLowQuality() ? 1 : 0);
    }

    /**
     * Writes the map built by createParamsMap; its keys match the ones parseJson reads, so the
     * output can be parsed back.
     */
    public String createJson() throws JSONException {
        JSONStringer jsonStringer = new JSONStringer();
        HashMap<String, Object> pairs = createParamsMap();
        JSONTools.parseHashMapToJson(jsonStringer, pairs);

        return jsonStringer.toString();
    }

    private HashMap<String, Object> createParamsMap() throws JSONException {
        HashMap<String, Object> pairs = new HashMap<String, Object>();
        // mUseLowQuality is not put in the map, so the JSON form drops the quality choice.
        pairs.put("low_quality", getUrlLowQuality());
        pairs.put("high_quality", getUrlHighQuality());
        pairs.put("size_low_quality", getSizeLowQuality());
        pairs.put("size_high_quality", getSizeHighQuality());
        pairs.put("date_start", getDateStart());
        pairs.put("date_end", getDateEnd());
        pairs.put("key", getKey());

        return pairs;
    }

    // ----------------------------------------------------------------
    // ACTIONS
    // ----------------------------------------------------------------

    public void selectDownloadQuality(int displayW, int displayH) {
        // Low quality is picked when the longer side is under 800. For example, 480x760 gives 760,
        // so low; 480x800 gives 800, so high.
        mUseLowQuality = Math.max(displayW, displayH) < 800;

        // Falls back to the other variant when the chosen URL is empty. If both are empty the flag
        // simply flips, and getDownloadUrl returns "".
        if (mUseLowQuality && getUrlLowQuality().length() == 0) {
            mUseLowQuality = false;
        } else if (!mUseLowQuality && getUrlHighQuality().length() == 0) {
            mUseLowQuality = true;
        }
    }

    public String getDownloadUrl() {
        // This depends on selectDownloadQuality or setUseLowQuality having been called, otherwise
        // the default flag false gives the high-quality URL.
        return mUseLowQuality ? getUrlLowQuality() : getUrlHighQuality();
    }

    public long getDownloadSize() {
        return mUseLowQuality ? getSizeLowQuality() : getSizeHighQuality();
    }

    // ----------------------------------------------------------------
    // GETTERS & SETTERS
    // ----------------------------------------------------------------

    private String getUrlLowQuality() {
        return this.mUrlLowQuality;
    }

    private void setUrlLowQuality(String downloadLowQuality) {
        this.mUrlLowQuality = downloadLowQuality;
    }

    private String getUrlHighQuality() {
        return this.mUrlHighQuality;
    }

    private void setUrlHighQuality(String downloadHighQuality) {
        this.mUrlHighQuality = downloadHighQuality;
    }

    private long getSizeLowQuality() {
        return this.mSizeLowQuality;
    }

    private void setSizeLowQuality(long sizeLowQuality) {
        this.mSizeLowQuality = sizeLowQuality;
    }

    private long getSizeHighQuality() {
        return this.mSizeHighQuality;
    }

    private void setSizeHighQuality(long sizeHighQuality) {
        this.mSizeHighQuality = sizeHighQuality;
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

    public String getKey() {
        return this.mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public boolean isUseLowQuality() {
        return mUseLowQuality;
    }

    public void setUseLowQuality(boolean useLowQuality) {
        this.mUseLowQuality = useLowQuality;
    }
}
