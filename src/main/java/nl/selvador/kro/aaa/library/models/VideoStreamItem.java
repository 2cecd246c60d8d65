/*
 * Wraps the playback URL of one video stream: parseJson reads it from the "url" key, and
 * writeToParcel with CREATOR carry that single string across an Android Parcel.
 */
package nl.selvador.kro.aaa.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import nl.selvador.android.library.models.BaseJsonModel;

import org.json.JSONObject;

public class VideoStreamItem extends BaseJsonModel implements Parcelable
{
	private String	mStreamUrl	= "";

	@Override
	public void parseJson(JSONObject pJSONobject)
	{
		// The JSON key is "url", not the field name; whatever getStringFromJson returns for a
		// missing key is stored as is.
		setStreamUrl(getStringFromJson("url", pJSONobject));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Reads back the single string that writeToParcel writes; a new field has to be added to both
	 * methods in the same order.
	 */
	public static final Parcelable.Creator<VideoStreamItem>	CREATOR	= new Parcelable.Creator<VideoStreamItem>()
																	{
																		@Override
																		public VideoStreamItem createFromParcel(
																				Parcel pIn)
																		{
																			VideoStreamItem item = new VideoStreamItem();
																			item.setStreamUrl(pIn.readString());
																			return item;
																		}

																		@Override
																		public VideoStreamItem[] newArray(int pSize)
																		{
																			return new VideoStreamItem[pSize];
																		}
																	};

	@Override
	public void writeToParcel(Parcel pDest, int pFlags)
	{
		pDest.writeString(getStreamUrl());
	}

	public String getStreamUrl()
	{
		return mStreamUrl;
	}

	public void setStreamUrl(String pStreamUrl)
	{
		mStreamUrl = pStreamUrl;
	}
}
