/*
 * Holds the download record for one video file: parseJson reads drmname, downloadurl,
 * destinationpath and totalSize from JSON, and createJson writes the same keys back through
 * createParamsMap, so its output can be parsed again. The static createDRMName builds a name from
 * a VideoItem by hashing its details.
 */
package nl.selvador.kro.aaa.library.models;

import java.util.HashMap;

import nl.selvador.android.library.crypt.MD5;
import nl.selvador.android.library.models.BaseJsonModel;
import nl.selvador.android.library.utils.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class VideoContentModel extends BaseJsonModel
{
	public boolean	downloaded;
	public String	drmname;
	public String	downloadurl;
	public String	destinationpath;
	public long		totalSize;
	public int 		loadingProgress;
	
	@Override
	public void parseJson(JSONObject pJSONobject)
	{
		// drmname and downloadurl are required: if either key is missing, getString throws, the
		// trace is printed and every field after it keeps its previous value.
		try
		{
			drmname = pJSONobject.getString("drmname");
			downloadurl = pJSONobject.getString("downloadurl");
			destinationpath = pJSONobject.optString("destinationpath");
			totalSize = pJSONobject.optLong("totalSize");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}	
	}

	public String createJson() throws JSONException
	{
		JSONStringer js = new JSONStringer();
		JSONTools.parseHashMapToJson(js, createParamsMap());
		return js.toString();
	}

	private HashMap<String, Object> createParamsMap() throws JSONException
	{
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("drmname", drmname);
		paramsMap.put("downloadurl", downloadurl);
		paramsMap.put("totalSize", totalSize);	
		// Only a null path drops the key; after parseJson the path is at least "" because
		// optString never returns null, so the key is then written.
		if (destinationpath != null)
		{
			paramsMap.put("destinationpath", destinationpath);
		}

		return paramsMap;
	}
	
	/**
	 * The four values are joined without separators and then hashed, e.g. title "Intro", season
	 * sequence 2, sequence 3 and show "Show" give the MD5 of "Intro23Show".
	 */
	public static String createDRMName(VideoItem pVideoItem)
    {
        return MD5.stringToMD5(pVideoItem.getTitle()+pVideoItem.getSeasonInfo().getSequence()+pVideoItem.getSequence()+pVideoItem.getShowInfo().getTitle());
    }
}
