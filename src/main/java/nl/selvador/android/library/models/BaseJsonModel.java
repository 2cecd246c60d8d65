package nl.selvador.android.library.models;

import android.graphics.Color;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base model class from which all models have to inherit.
 */
public abstract class BaseJsonModel {

	/**
	 * Parse the data from JSON and fill this model
	 */
	public abstract void parseJson(JSONObject object);

	/**
	 * If value is not present, it will return an empty string.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @return value or empty string ("").
	 */
	public String getStringFromJson(String name, JSONObject object) {
		// A missing key, an explicit JSON null and a failed lookup all give an empty string, so
		// callers can test length() without a null check.
		String value = "";
		if (object.has(name) && !object.isNull(name)) {
			try {
				value = object.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Returns value if it is present. Else it will return defaultValue.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param defaultValue
	 *            is the value that is returned if the key is not present.
	 * @return value or defaultValue.
	 */
	public boolean getBooleanFromJson(String name, JSONObject object, boolean defaultValue) {
		boolean value = defaultValue;
		if (object.has(name) && !object.isNull(name)) {
			try {
				String possibleBooleanValue = object.getString(name);
				// Only the exact, case-sensitive text "true" or "false" counts as a boolean. Any
				// other value, such as 1 or "yes", gives defaultValue.
				if (possibleBooleanValue.compareTo(Boolean.toString(true)) == 0
						|| possibleBooleanValue.compareTo(Boolean.toString(false)) == 0) {
					value = object.getBoolean(name);
				} else {
					value = defaultValue;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns value if it is present. Else it will return defaultValue.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param defaultValue
	 *            is the value that is returned if the key is not present.
	 * @return value or defaultValue.
	 */
	public long getLongFromJson(String name, JSONObject object, long defaultValue) {
		long value = defaultValue;
		if (object.has(name) && !object.isNull(name)) {
			try {
				// A value that cannot be converted to a long leaves defaultValue in place. The
				// exception is only printed.
				value = object.getLong(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns value if it is present. Else it will return defaultValue.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param defaultValue
	 *            is the value that is returned if the key is not present.
	 * @return value or defaultValue.
	 */
	public int getIntFromJson(String name, JSONObject object, int defaultValue) {
		int value = defaultValue;
		if (object.has(name) && !object.isNull(name)) {
			try {
				value = object.getInt(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns value if it is present. Else it will return defaultValue.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param defaultValue
	 *            is the value that is returned if the key is not present.
	 * @return value or defaultValue.
	 */
	public float getFloatFromJson(String name, JSONObject object, float defaultValue) {
		// The value is read as a double and then narrowed, so digits beyond float precision are
		// lost.
		return (float) getDoubleFromJson(name, object, defaultValue);
	}

	/**
	 * Returns value if it is present. Else it will return defaultValue.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param defaultValue
	 *            is the value that is returned if the key is not present.
	 * @return value or defaultValue.
	 */
	public double getDoubleFromJson(String name, JSONObject object, double defaultValue) {
		double value = defaultValue;
		if (object.has(name) && !object.isNull(name)) {
			try {
				value = object.getDouble(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns value in current time if the value is not present.
	 * Otherwise it will parse the string to a valid date, using the provided
	 * pattern.
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param pattern
	 *            is the way in what the string that we expect from backend is
	 *            formatted.
	 * @return Date with 'now' timestamp or with date parsed using the pattern.
	 */
	public Date getDateFromJson(String name, JSONObject object, String pattern) {
		// Defaults to the current time, so a missing, null or unparsable date cannot be told apart
		// from "now". The formatter uses the default locale and time zone. A new SimpleDateFormat
		// is made on each call because that class is not thread-safe.
		Date value = new Date();
		if (object.has(name) && !object.isNull(name)) {
			try {
				String dateString = object.getString(name);
				DateFormat f = new SimpleDateFormat(pattern);
				value = f.parse(dateString);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * It will parse the calendar to a valid string, using the provided pattern.
	 * 
	 * @param date
	 *            is the {@link Calendar} that will be formatted in a string.
	 * @param pattern
	 *            is the way in what the string that we expect from backend is
	 *            formatted.
	 * @return select a date and return a string with a date and a time.
	 */
	public String dateToString(Calendar date, String pattern) {
		// Formats in the default locale and time zone, with a new formatter per call for the same
		// thread-safety reason as getDateFromJson.
		DateFormat f = new SimpleDateFormat(pattern);
		String formattedDate = f.format(date.getTime());
		return formattedDate;
	}

	/**
	 * Returns int from json which is parsed from a String to hexadecimal color
	 * value.
	 * 
	 * <pre>
	 * {"color1":"#FF006E"}
	 * Can be parsed with this method to an hexadecimal value.
	 * </pre>
	 * 
	 * @param name
	 *            is the name of the value from JSON.
	 * @param object
	 *            to retrieve value from.
	 * @param defaultValue
	 *            is the value that is returned if the key is not present.
	 * @return hexadecimal value of color, or defaultValue
	 * @see #getIntFromJson(String, JSONObject, int)
	 */
	public int getColorFromJson(String name, JSONObject object, int defaultValue) {
		int value = defaultValue;
		// getStringFromJson never returns null, so an absent key keeps defaultValue.
		// Color.parseColor throws on an unrecognised colour string; that is caught and also keeps
		// defaultValue.
		String colorString = getStringFromJson(name, object);
		if (colorString != null && colorString.length() > 0) {
			try {
				value = Color.parseColor(colorString);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Get an array from JSON object. If the array is not present or present but
	 * empty, an empty list is returned.
	 * 
	 * @param name
	 *            the name of the array in the JSON.
	 * @param object
	 *            the {@link JSONObject} from which to retrieve the array.
	 * @return a {@link List} of {@link JSONObject}s that represent the array
	 *         contents or an empty {@link List} if the array is not present or
	 *         empty.
	 */
	public List<JSONObject> getArrayFromJson(String name, JSONObject object) {
		// A value that is not an array gives an empty list. Each element must be a JSON object.
		// The first one that is not stops the loop, and the objects read before it are kept.
		List<JSONObject> array = new ArrayList<JSONObject>();
		if (object.has(name) && !object.isNull(name)) {
			try {
				JSONArray jsonArray = object.getJSONArray(name);
				for (int i = 0; i < jsonArray.length(); i++) {
					array.add(jsonArray.getJSONObject(i));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return array;
	}
}
