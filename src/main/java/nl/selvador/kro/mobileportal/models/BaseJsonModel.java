/*
 * Abstract base for models that are read from and written to JSON. Subclasses supply parseJson and
 * createParamsMap, and createJson turns that params map into a JSON string through JSONTools. The
 * getXFromJson readers share one rule: a missing key, an explicit JSON null, or a value that fails
 * conversion yields a fallback instead of an error. Conversion errors are only printed, never
 * rethrown.
 */
package nl.selvador.kro.mobileportal.models;

import android.graphics.Color;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import nl.selvador.kro.mobileportal.utils.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class BaseJsonModel {
	
	public abstract void parseJson(JSONObject json);
	public abstract HashMap<String, Object> createParamsMap() throws JSONException;
	
	/**
	 * Converts each model to its params map in list order; the first JSONException stops the loop
	 * and propagates.
	 */
	public ArrayList<HashMap<String, Object>> arrayToHashMap(ArrayList<BaseJsonModel> modelList) throws JSONException {
		ArrayList<HashMap<String, Object>> list										= new ArrayList<HashMap<String, Object>>();
		for (BaseJsonModel model: modelList) {
			list.add(model.createParamsMap());
		}
		return list;
	}
	
	public String createJson() throws JSONException {
		JSONStringer jsonStringer												= new JSONStringer();
		JSONTools.parseHashMapToJson(jsonStringer, createParamsMap());
		return jsonStringer.toString();
	}
	
	public String getStringFromJson(String key, JSONObject json) {
		String resultString														= "";
		// Checking has and isNull first means a missing key and an explicit JSON null both give
		// the empty string.
		if (json.has(key) && !json.isNull(key)) {
			try {
				resultString													= json.getString(key);
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
		}
		if (resultString == null) {
			resultString														= "";
		}
		return resultString;
	}
	
	public boolean getBooleanFromJson(String key, JSONObject json, boolean defaultValue) {
		boolean resultBoolean													= defaultValue;
		if (json.has(key) && !json.isNull(key)) {
			try {
				String booleanString														= json.getString(key);
				// The value is accepted only when its text is exactly "true" or "false"
				// (case-sensitive). For example, "TRUE", "1" or "yes" all leave defaultValue.
				if (booleanString.compareTo(Boolean.toString(true)) == 0 || booleanString.compareTo(Boolean.toString(false)) == 0) {
					resultBoolean												= json.getBoolean(key);
				}
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
		}
		return resultBoolean;
	}
	
	public int getIntFromJson(String key, JSONObject json, int defaultValue) {
		int resultInt															= defaultValue;
		if (json.has(key) && !json.isNull(key)) {
			try {
				// A value that cannot be read as an int throws, and the catch keeps defaultValue.
				resultInt														= json.getInt(key);
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
		}
		return resultInt;
	}
	
	public long getLongFromJson(String key, JSONObject json, long defaultValue) {
		long resultLong															= defaultValue;
		if (json.has(key) && !json.isNull(key)) {
			try {
				resultLong														= json.getLong(key);
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
		}
		return resultLong;
	}
	
	public float getFloatFromJson(String key, JSONObject json, float defaultValue) {
		// Reads through the double reader and narrows the result, so precision beyond float is
		// dropped; defaultValue is widened and narrowed back unchanged.
		return (float) getDoubleFromJson(key, json, defaultValue);
	}
	
	public double getDoubleFromJson(String key, JSONObject json, double defaultValue) {
		double resultDouble														= defaultValue;
		if (json.has(key) && !json.isNull(key)) {
			try {
				resultDouble													= json.getDouble(key);
			} catch (JSONException exc) {
				exc.printStackTrace();
			}
		}
		return resultDouble;
	}
	
	public Calendar getDateFromJson(String key, JSONObject json, String format) {
		// Starts at the current time, so a missing, null or unparseable date returns "now".
		// Callers cannot tell that apart from a real date.
		Calendar calendar														= Calendar.getInstance();
		if (json.has(key) && !json.isNull(key)) {
			try {
				String dateString													= json.getString(key);
				// A new SimpleDateFormat is built per call, using the default locale and time
				// zone.
				DateFormat dateFormat											= new SimpleDateFormat(format);
				calendar.setTime(dateFormat.parse(dateString));
			} catch (JSONException exc) {
				exc.printStackTrace();
			} catch (ParseException exc) {
				exc.printStackTrace();
			}
		}
		return calendar;
	}
	
	public String dateToString(Calendar calendar, String format) {
		DateFormat dateFormat													= new SimpleDateFormat(format);
		// The formatter uses the default time zone, not the calendar's own zone, so a calendar set
		// to another zone is printed in default-zone time.
		return dateFormat.format(calendar.getTime());
	}
	
	public int getColorFromJson(String key, JSONObject json, int defaultColor) {
		int color																= defaultColor;
		// getStringFromJson never returns null here, so an absent key gives "" and defaultColor is
		// kept.
		String colorString															= getStringFromJson(key, json);
		if (colorString != null && colorString.length() > 0) {
			try {
				// parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" (for example "#FF0000"
				// is opaque red). Any other text throws, and defaultColor is kept.
				color															= Color.parseColor(colorString);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return color;
	}

}
