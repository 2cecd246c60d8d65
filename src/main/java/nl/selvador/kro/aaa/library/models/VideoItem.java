/*
 * Models one video with its nested download, season and show details, moving it between three
 * forms: JSON read by parseJson, JSON written by createJson, and an Android Parcel. parseJson and
 * createParamsMap use the same keys, so createJson output can be parsed back. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order. Two items are equal
 * when the base class says so or when their ids match, and hashCode is derived from the id alone.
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

public class VideoItem extends BaseJsonModel implements Parcelable
{
	/**
	 * The nested models start as fresh instances, so their getters are never null unless a setter
	 * passes null in.
	 */
	private DownloadInfo	mDownloadInfo	= new DownloadInfo();
	private SeasonInfo		mSeasonInfo		= new SeasonInfo();
	private ShowInfo		mShowInfo		= new ShowInfo();
	private long			mId				= 0;
	private long			mExternalId		= 0;
	private String			mTitle			= "";
	private String			mUrlImage		= "";
	private boolean			mSecure			= false;
	private boolean			mDownloadable	= false;
	private boolean			mStream			= false;
	private long			mSequence		= 0;
	private String			mDescription	= "";
	private int				mDuration		= 0;
	private String			mStatus			= "";
	private String			mDateStart		= "";
	private String			mDateEnd		= "";
	private String			mStreamUrl		= "";

	@Override
	public void parseJson(JSONObject pJSONobject)
	{
		JSONObject download = pJSONobject.optJSONObject("download");
		// A missing or empty nested object leaves the current nested model untouched rather than
		// clearing it.
		if (download != null && download.length() > 0)
		{
			mDownloadInfo.parseJson(download);
		}
		JSONObject season = pJSONobject.optJSONObject("season");
		if (season != null && season.length() > 0)
		{
			mSeasonInfo.parseJson(season);
		}
		JSONObject show = pJSONobject.optJSONObject("show");
		if (show != null && show.length() > 0)
		{
			mShowInfo.parseJson(show);
		}

		// Scalar fields are always overwritten; for a missing key the numeric and boolean readers
		// fall back to the defaults passed here (0 or false).
		setId(getLongFromJson("id", pJSONobject, 0));
		setExternalId(getLongFromJson("external_id", pJSONobject, 0));
		setTitle(getStringFromJson("title", pJSONobject));
		setUrlImage(getStringFromJson("image", pJSONobject));
		setSecure(getBooleanFromJson("secure", pJSONobject, false));
		setDownloadable(getBooleanFromJson("downloadable", pJSONobject, false));
		setStream(getBooleanFromJson("stream", pJSONobject, false));
		setSequence(getLongFromJson("sequence", pJSONobject, 0));
		setDescription(getStringFromJson("description", pJSONobject));
		setDuration(getIntFromJson("duration", pJSONobject, 0));
		setStatus(getStringFromJson("status", pJSONobject));
		setDateStart(getStringFromJson("date_start", pJSONobject));
		setDateEnd(getStringFromJson("date_end", pJSONobject));
		setStreamUrl(getStringFromJson("stream_url", pJSONobject));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Rebuilds an item by reading the parcel in the order writeToParcel wrote it; adding or moving
	 * a field in one method without the other shifts every later read.
	 */
	public static final Parcelable.Creator<VideoItem>	CREATOR	= new Parcelable.Creator<VideoItem>()
																{
																	@Override
																	public VideoItem createFromParcel(Parcel pIn)
																	{
																		VideoItem item = new VideoItem();

																		// Each nested model is read with its own class
																		// loader so that the Parcelable can be found when it
																		// is unparcelled.
																		item.setDownloadInfo((DownloadInfo) pIn
																				.readParcelable(DownloadInfo.class
																						.getClassLoader()));
																		item.setSeasonInfo((SeasonInfo) pIn
																				.readParcelable(SeasonInfo.class
																						.getClassLoader()));
																		item.setShowInfo((ShowInfo) pIn
																				.readParcelable(ShowInfo.class
																						.getClassLoader()));
																		item.setId(pIn.readLong());
																		item.setExternalId(pIn.readLong());
																		item.setTitle(pIn.readString());
																		item.setUrlImage(pIn.readString());
																		// The array has to be created with the written
																		// length of 3, because readBooleanArray fills an
																		// existing array and does not size it.
																		boolean[] booleanArray = new boolean[3];
																		pIn.readBooleanArray(booleanArray);
																		item.setSecure(booleanArray[0]);
																		item.setDownloadable(booleanArray[1]);
																		item.setStream(booleanArray[2]);
																		item.setSequence(pIn.readLong());
																		item.setDescription(pIn.readString());
																		item.setDuration(pIn.readInt());
																		item.setStatus(pIn.readString());
																		item.setDateStart(pIn.readString());
																		item.setDateEnd(pIn.readString());
																		item.setStreamUrl(pIn.readString());

																		return item;
																	}

																	@Override
																	public VideoItem[] newArray(int pSize)
																	{
																		return new VideoItem[pSize];
																	}
																};

	/**
	 * Fields go out in a fixed order that createFromParcel mirrors one to one.
	 */
	@Override
	public void writeToParcel(Parcel pDest, int pFlags)
	{
		// The nested models are written first with flags 0, so they must come first when reading
		// too.
		pDest.writeParcelable(getDownloadInfo(), 0);
		pDest.writeParcelable(getSeasonInfo(), 0);
		pDest.writeParcelable(getShowInfo(), 0);
		pDest.writeLong(getId());
		pDest.writeLong(getExternalId());
		pDest.writeString(getTitle());
		pDest.writeString(getUrlImage());
		// The three flags travel as one array, in the order secure, downloadable, stream.
		boolean[] booleanArray = { isSecure(), isDownloadable(), isStream() };
		pDest.writeBooleanArray(booleanArray);
		pDest.writeLong(getSequence());
		pDest.writeString(getDescription());
		pDest.writeInt(getDuration());
		pDest.writeString(getStatus());
		pDest.writeString(getDateStart());
		pDest.writeString(getDateEnd());
		pDest.writeString(getStreamUrl());
	}

	/**
	 * Serializes the map built by createParamsMap; the keys match the ones parseJson reads.
	 */
	public String createJson() throws JSONException
	{
		JSONStringer js = new JSONStringer();

		JSONTools.parseHashMapToJson(js, createParamsMap());

		return js.toString();
	}

	private HashMap<String, Object> createParamsMap() throws JSONException
	{
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();

		// Each nested model's JSON string is parsed back into a JSONObject so that it nests as an
		// object and not as a quoted string, which is what parseJson expects when it calls
		// optJSONObject.
		paramsMap.put("download", new JSONObject(getDownloadInfo().createJson()));
		paramsMap.put("season", new JSONObject(getSeasonInfo().createJson()));
		paramsMap.put("show", new JSONObject(getShowInfo().createJson()));
		paramsMap.put("id", getId());
		paramsMap.put("external_id", getExternalId());
		paramsMap.put("title", getTitle());
		paramsMap.put("image", getUrlImage());
		paramsMap.put("secure", isSecure());
		paramsMap.put("downloadable", isDownloadable());
		paramsMap.put("stream", isStream());
		paramsMap.put("sequence", getSequence());
		paramsMap.put("description", getDescription());
		paramsMap.put("duration", getDuration());
		paramsMap.put("status", getStatus());
		paramsMap.put("date_start", getDateStart());
		paramsMap.put("date_end", getDateEnd());
		paramsMap.put("stream_url", getStreamUrl());

		return paramsMap;
	}

	@Override
	public boolean equals(Object object)
	{
		// The base comparison is tried first; if it fails, any other VideoItem with the same id
		// counts as equal, whatever its other fields hold.
		boolean equal = super.equals(object);
		if (!equal && object instanceof VideoItem)
		{
			equal = ((VideoItem) object).getId() == getId();
		}
		return equal;
	}

	/**
	 * Follows equals: items with the same id share a hash code.
	 */
	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, e.g. id 0x100000002
		// gives 1 ^ 2 = 3.
		return (int) (getId() ^ (getId() >>> 32));
	}

	public DownloadInfo getDownloadInfo()
	{
		return mDownloadInfo;
	}

	public void setDownloadInfo(DownloadInfo pDownloadInfo)
	{
		mDownloadInfo = pDownloadInfo;
	}

	public SeasonInfo getSeasonInfo()
	{
		return mSeasonInfo;
	}

	public void setSeasonInfo(SeasonInfo pSeasonInfo)
	{
		mSeasonInfo = pSeasonInfo;
	}

	public ShowInfo getShowInfo()
	{
		return mShowInfo;
	}

	public void setShowInfo(ShowInfo pShowInfo)
	{
		mShowInfo = pShowInfo;
	}

	public long getId()
	{
		return mId;
	}

	public void setId(long pId)
	{
		mId = pId;
	}

	public long getExternalId()
	{
		return mExternalId;
	}

	public void setExternalId(long pExternalId)
	{
		mExternalId = pExternalId;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String pTitle)
	{
		mTitle = pTitle;
	}

	public String getUrlImage()
	{
		return mUrlImage;
	}

	public void setUrlImage(String pUrlImage)
	{
		mUrlImage = pUrlImage;
	}

	public boolean isSecure()
	{
		return mSecure;
	}

	public void setSecure(boolean pSecure)
	{
		mSecure = pSecure;
	}

	public boolean isDownloadable()
	{
		return mDownloadable;
	}

	public void setDownloadable(boolean pDownloadable)
	{
		mDownloadable = pDownloadable;
	}

	public boolean isStream()
	{
		return mStream;
	}

	public void setStream(boolean pStream)
	{
		mStream = pStream;
	}

	public long getSequence()
	{
		return mSequence;
	}

	public void setSequence(long pSequence)
	{
		mSequence = pSequence;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String pDescription)
	{
		mDescription = pDescription;
	}

	public int getDuration()
	{
		return mDuration;
	}

	public void setDuration(int pDuration)
	{
		mDuration = pDuration;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String pStatus)
	{
		mStatus = pStatus;
	}

	public String getDateStart()
	{
		return mDateStart;
	}

	public void setDateStart(String pDateStart)
	{
		mDateStart = pDateStart;
	}

	public String getDateEnd()
	{
		return mDateEnd;
	}

	public void setDateEnd(String pDateEnd)
	{
		mDateEnd = pDateEnd;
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
