/*
 * Holds one news item read from JSON, with its dates kept as raw strings and a carousel flag.
 * parseJson fills the fields through the BaseJsonModel helpers, so absent keys give empty strings,
 * 0 or false. writeToParcel and CREATOR pass the same fields through a Parcel in one fixed order.
 * createParamsMap writes them back under the keys parseJson reads.
 */
package nl.selvador.kro.mobileportal.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import nl.selvador.kro.mobileportal.utils.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class News extends BaseJsonModel implements Parcelable {

	private long mId							= 0;
	private String mDateCreated					= "";
	private String mDateModified				= "";
	private String mTitle						= "";
	private String mSubtitle					= "";
	private String mUrl							= "";
	private String mImage						= "";
	/**
	 * Set from "carousel", which counts only when its text is exactly "true" or "false"; anything
	 * else leaves false.
	 */
	private boolean mIsCarousel					= false;
	
	@Override
	public void parseJson(JSONObject json) {
		// The id falls back to 0 when it is absent, null or not numeric.
		setId(getLongFromJson("id", json, 0));
		// Dates stay as the raw JSON text rather than going through getDateFromJson, so no format
		// is checked or applied.
		setDateCreated(getStringFromJson("date_created", json));
		setDateModified(getStringFromJson("date_modified", json));
		setTitle(getStringFromJson("title", json));
		setSubtitle(getStringFromJson("subtitle", json));
		setUrl(getStringFromJson("url", json));
		setImage(getStringFromJson("image", json));
		setCarousel(getBooleanFromJson("carousel", json, false));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(getId());
		parcel.writeString(getDateCreated());
		parcel.writeString(getDateModified());
		parcel.writeString(getTitle());
		parcel.writeString(getSubtitle());
		parcel.writeString(getUrl());
		parcel.writeString(getImage());
		// The flag travels as a one-element boolean array, so the reader must supply an array of
		// the same length at the same position.
		parcel.writeBooleanArray(new boolean[]{isCarousel()});
	}
	
	public static final Parcelable.Creator<News> CREATOR	= new Parcelable.Creator<News>() {

		@Override
		public News createFromParcel(Parcel parcel) {
			News news												= new News();
			news.setId(parcel.readLong());
			news.setDateCreated(parcel.readString());
			news.setDateModified(parcel.readString());
			news.setTitle(parcel.readString());
			news.setSubtitle(parcel.readString());
			news.setUrl(parcel.readString());
			news.setImage(parcel.readString());
			
			// The length must be 1 to match the array written in writeToParcel, otherwise
			// readBooleanArray fails.
			boolean tmpA[]											= new boolean[1];
			parcel.readBooleanArray(tmpA);
			news.setCarousel(tmpA[0]);
			
			return news;
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
		
	};

	@Override
	public String createJson() throws JSONException {
		JSONStringer jsonStringer =  new JSONStringer();
		JSONTools.parseHashMapToJson(jsonStringer, createParamsMap());
		return jsonStringer.toString();
	}

	@Override
	public HashMap<String, Object> createParamsMap() throws JSONException {
		// Uses the same keys that parseJson reads. Dates go out as the stored strings, and the
		// carousel flag goes out as a boxed Boolean.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", getId());
		map.put("date_created", getDateCreated());
		map.put("date_modified", getDateModified());
		map.put("title", getTitle());
		map.put("subtitle", getSubtitle());
		map.put("url", getUrl());
		map.put("image", getImage());
		map.put("carousel", isCarousel());
		return map;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getDateCreated() {
		return mDateCreated;
	}

	public void setDateCreated(String dateCreated) {
		mDateCreated = dateCreated;
	}

	public String getDateModified() {
		return mDateModified;
	}

	public void setDateModified(String dateModified) {
		mDateModified = dateModified;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

	public boolean isCarousel() {
		return mIsCarousel;
	}

	public void setCarousel(boolean carousel) {
		this.mIsCarousel = carousel;
	}

}
