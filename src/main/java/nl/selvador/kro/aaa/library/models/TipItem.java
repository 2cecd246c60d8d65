/*
 * Holds a tip with its own fields and an embedded VideoItem, filled from JSON or from a Parcel.
 * parseJson fills the embedded video in place only when the JSON carries a non-empty "video"
 * object. The Parcel writes the video first, then the tip's fields, and reads them back in the
 * same order. getUniqueName derives an MD5 name from the title, tip id and video id.
 */
package nl.selvador.kro.aaa.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import nl.selvador.android.library.crypt.MD5;
import nl.selvador.android.library.models.BaseJsonModel;

import org.json.JSONObject;

/**
 * Tip model.
 */
public class TipItem extends BaseJsonModel implements Parcelable {

    /**
     * Starts with a fresh VideoItem, so getUniqueName and the parcel code have a video to read even
     * when the JSON had none.
     */
    private VideoItem mVideoItem = new VideoItem();
    /**
     * Defaults to 0, which is also parseJson's fallback when "id" is missing.
     */
    private long mId = 0;
    private String mTitle = "";
    private String mImage = "";
    private String mDescription = "";
    private String mDateStart = "";
    private String mDateEnd = "";
    private String mIntroduction = "";

    @Override
    public void parseJson(JSONObject json) {
        // Video item.
        JSONObject videoJO = json.optJSONObject("video");
        // A missing, null or empty "video" object leaves the current VideoItem untouched;
        // otherwise the JSON is parsed into that same instance.
        if (videoJO != null && videoJO.length() > 0) {
            mVideoItem.parseJson(videoJO);
        }

        // The tip's own fields are read from the top-level object, not from the nested video.
        setId(getLongFromJson("id", json, 0));
        setTitle(getStringFromJson("title", json));
        setImage(getStringFromJson("image", json));
        setDescription(getStringFromJson("description", json));
        setDateStart(getStringFromJson("date_start", json));
        setDateEnd(getStringFromJson("date_end", json));
        setIntroduction(getStringFromJson("introduction", json));
    }

    // ----------------------------------------------------------------
    // PARCELABLE
    // ----------------------------------------------------------------

    public static final Parcelable.Creator<TipItem> CREATOR = new Parcelable.Creator<TipItem>() {
        public TipItem createFromParcel(Parcel source) {
            TipItem tipItem = new TipItem();

            // The video comes first because writeToParcel writes it first; VideoItem's class
            // loader is passed so the Parcel can create it.
            tipItem.setVideoItem((VideoItem) source.readParcelable(VideoItem.class.getClassLoader()));
            tipItem.setId(source.readLong());
            tipItem.setTitle(source.readString());
            tipItem.setImage(source.readString());
            tipItem.setDescription(source.readString());
            tipItem.setDateStart(source.readString());
            tipItem.setDateEnd(source.readString());
            tipItem.setIntroduction(source.readString());
            return tipItem;
        }

        public TipItem[] newArray(int size) {
            return new TipItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before the tip's own fields; createFromParcel depends on this order.
        dest.writeParcelable(this.getVideoItem(), 0);
        dest.writeLong(getId());
        dest.writeString(getTitle());
        dest.writeString(getImage());
        dest.writeString(getDescription());
        dest.writeString(getDateStart());
        dest.writeString(getDateEnd());
        dest.writeString(getIntroduction());
    }

    // ----------------------------------------------------------------
    // GETTER & SETTER
    // ----------------------------------------------------------------

    public VideoItem getVideoItem() {
        return this.mVideoItem;
    }

    public void setVideoItem(VideoItem videoItem) {
        this.mVideoItem = videoItem;
    }

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getImage() {
        return this.mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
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

    public String getIntroduction() {
        return this.mIntroduction;
    }

    public void setIntroduction(String introduction) {
        this.mIntroduction = introduction;
    }

    /**
     * Concatenates title, tip id and video id with no separator before hashing. For example, title
     * "Tip", id 12 and video id 3 hash the string "Tip123".
     */
    public String getUniqueName() {
        // MD5 of title, tip id and video id.
        return MD5.stringToMD5(mTitle + mId + mVideoItem.getId());
    }

}
