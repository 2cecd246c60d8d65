/*
 * Fills the id and name from JSON, writes them back to a parameter map under the same keys, and
 * round-trips them through a Parcel.
 */
package nl.selvador.kro.mobileportal.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of a promoted app: its id and name.
 */
public class AppPromotionCategory extends BaseJsonModel implements Parcelable {

	/**
	 * Holds 0 and an empty name until parsed or read from a parcel.
	 */
	private long mId															= 0;
	private String mName														= "";

	@Override
	public void parseJson(JSONObject json) {
		mId = getLongFromJson("id", json, 0);
		mName = getStringFromJson("name", json);
	}

	@Override
	public HashMap<String, Object> createParamsMap() throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The long id is boxed to a Long in the map.
		map.put("id", mId);
		map.put("name", mName);
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order, long then string, must match the read order in createFromParcel.
		parcel.writeLong(mId);
		parcel.writeString(mName);
	}

	public static final Parcelable.Creator<AppPromotionCategory> CREATOR	= new Parcelable.Creator<AppPromotionCategory>() {

		@Override
		public AppPromotionCategory createFromParcel(Parcel parcel) {
			AppPromotionCategory category									= new AppPromotionCategory();
			// Fields are set directly, with no setters in between.
			category.mId = parcel.readLong();
			category.mName = parcel.readString();
			return category;
		}

		@Override
		public AppPromotionCategory[] newArray(int size) {
			return new AppPromotionCategory[size];
		}
	};
}
