/*
 * Holds one promoted app entry together with its categories. parseJson fills the fields from a
 * JSON object through the BaseJsonModel helpers, so missing keys leave empty strings or zero.
 * writeToParcel and CREATOR move the same fields through a Parcel in one fixed order.
 * createParamsMap and createJson rebuild a JSON form using the same keys that parseJson reads.
 */
package nl.selvador.kro.mobileportal.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.selvador.kro.mobileportal.utils.JSONTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AppPromotion extends BaseJsonModel implements Parcelable {
	
	private long mId															= 0;
	private String mType														= "";
	private String mAppId														= "";
	private String mIcon														= "";
	private String mName														= "";
	private double mPrice														= 0.0;
	private String mStoreUrl													= "";

	/**
	 * Starts empty, and parseJson appends without clearing, so parsing twice into the same object
	 * repeats every category.
	 */
	private List<AppPromotionCategory> mCategoriesList							= new ArrayList<AppPromotionCategory>();
	
	@Override
	public void parseJson(JSONObject json) {
		setId(getLongFromJson("id", json, 0));
		setType(getStringFromJson("type", json));
		setAppId(getStringFromJson("app_id", json));
		setIcon(getStringFromJson("icon", json));
		setName(getStringFromJson("name", json));
		setPrice(getDoubleFromJson("price", json, 0.0));
		setStoreUrl(getStringFromJson("store_url", json));
		
		// optJSONArray returns null when "categories" is absent or is not an array, and in that
		// case the list is left unchanged.
		JSONArray categoryJO														= json.optJSONArray("categories");
		if (categoryJO != null) {
			try {
				if (categoryJO.length() > 0) {
					for (int i = 0; i < categoryJO.length(); i++) {
						AppPromotionCategory appCategory						= new AppPromotionCategory();
						// getJSONObject throws if element i is not an object; the catch below then
						// ends the loop, keeping the categories already added.
						appCategory.parseJson(categoryJO.getJSONObject(i));
						mCategoriesList.add(appCategory);
					}
				}
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values in a Parcel carry no names, so this write order must match the read order in
	 * createFromParcel exactly.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(getId());
		parcel.writeString(getType());
		parcel.writeString(getAppId());
		parcel.writeString(getIcon());
		parcel.writeString(getName());
		parcel.writeDouble(getPrice());
		parcel.writeString(getStoreUrl());
		// The list is read back by readArrayList in createFromParcel, which is given
		// AppPromotionCategory's class loader so the elements can be rebuilt.
		parcel.writeList(getCategoriesList());
	}
	
	public static final Parcelable.Creator<AppPromotion> CREATOR	= new Parcelable.Creator<AppPromotion>() {

		@Override
		public AppPromotion createFromParcel(Parcel parcel) {
			// Builds a fresh instance and sets each field in the order writeToParcel wrote it.
			AppPromotion app												= new AppPromotion();
			app.setId(parcel.readLong());
			app.setType(parcel.readString());
			app.setAppId(parcel.readString());
			app.setIcon(parcel.readString());
			app.setName(parcel.readString());
			app.setPrice(parcel.readDouble());
			app.setStoreUrl(parcel.readString());
			// readArrayList returns a raw ArrayList, which is passed unchecked to the typed
			// setter.
			app.setCategoriesList(parcel.readArrayList(AppPromotionCategory.class.getClassLoader()));
			return app;
		}

		@Override
		public AppPromotion[] newArray(int size) {
			return new AppPromotion[size];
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
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", getId());
		map.put("type", getType());
		map.put("app_id", getAppId());
		map.put("icon", getIcon());
		map.put("name", getName());
		map.put("price", getPrice());
		map.put("store_url", getStoreUrl());
		
		// Each category is serialised to a string and parsed back into a JSONObject, so the map
		// holds a JSONArray rather than model objects. A JSONException from either step propagates
		// out of this method.
		JSONArray categoriesJA													= new JSONArray();
		for (int i = 0; i < getCategoriesList().size(); i++) {
			String categoryJson													= getCategoriesList().get(i).createJson();
			categoriesJA.put(new JSONObject(categoryJson));
		}
		map.put("categories", categoriesJA);
		
		return map;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		mPrice = price;
	}

	public String getStoreUrl() {
		return mStoreUrl;
	}

	public void setStoreUrl(String storeUrl) {
		mStoreUrl = storeUrl;
	}

	public List<AppPromotionCategory> getCategoriesList() {
		return mCategoriesList;
	}

	public void setCategoriesList(List<AppPromotionCategory> categoriesList) {
		// Stores the caller's list reference itself, so later changes on either side are seen by
		// both.
		this.mCategoriesList = categoriesList;
	}
}
