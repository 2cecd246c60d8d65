/*
 * Reads the marked id from the JSON key "id" and carries it across a Parcel as a single string.
 * Parsing and the parcel round trip fill the same field.
 */
package nl.selvador.kro.aaa.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import nl.selvador.android.library.models.BaseJsonModel;

import org.json.JSONObject;

/**
 * The server's record of one mark: the id of the video or tip that was marked.
 */
public class MarkItem extends BaseJsonModel implements Parcelable
{
	/**
	 * Starts empty rather than null, but a parcel that held null restores null.
	 */
	private String	mMarkedId	= "";

	@Override
	public void parseJson(JSONObject pJSONobject)
	{
		setMarkedId(getStringFromJson("id", pJSONobject));
	}

	@Override
	public int describeContents()
	{
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * createFromParcel must read exactly what writeToParcel wrote, in the same order, which here
	 * is one string.
	 */
	public static final Parcelable.Creator<MarkItem>	CREATOR	= new Parcelable.Creator<MarkItem>()
															{
																@Override
																public MarkItem createFromParcel(Parcel pIn)
																{
																	MarkItem item = new MarkItem();
																	item.setMarkedId(pIn.readString());
																	return item;
																}

																@Override
																public MarkItem[] newArray(int pSize)
																{
																	return new MarkItem[pSize];
																}
															};

	@Override
	public void writeToParcel(Parcel pDest, int pFlags)
	{
		pDest.writeString(getMarkedId());
	}

	public String getMarkedId()
	{
		return mMarkedId;
	}

	public void setMarkedId(String pMarkedId)
	{
		mMarkedId = pMarkedId;
	}
}
