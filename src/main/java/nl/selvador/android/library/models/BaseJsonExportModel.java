package nl.selvador.android.library.models;

import java.util.ArrayList;
import java.util.HashMap;

import nl.selvador.android.library.utils.JSONTools;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Superclass to list JsonExportModel. Contains method's to convert to arrays of JSONObject's
 * 
 */
public abstract class BaseJsonExportModel extends BaseJsonModel {

	/**
	 * override this method with parse method.
	 * 
	 * <pre>
	 * public class Item extends BaseJsonExportModel {
	 *
	 * 	@Override
	 * 	public HashMap<String, Object> createParamsMap() throws JSONException {
	 * 		HashMap<String, Object> log = new HashMap<String, Object>();
	 * 		// add info to our map
	 * 		JSONObject contentItem = new JSONObject();
	 * 		contentItem.put(&quot;data&quot;, &quot;this is just a datafile&quot;);
	 * 		log.put(&quot;contentItem&quot;, contentItem);
	 * 		return log;
	 * 	}
	 * 
	 * }
	 * </pre>
	 * 
	 * @return HashMap with fields wich should be converted
	 * @throws JSONException
	 */
	public abstract HashMap<String, Object> createParamsMap() throws JSONException;

	/**
	 * Converts JSONExportModel ArrayList to HashMap
	 * 
	 * @param array
	 *            model to convert to HashMap
	 * @return Arraylist<HashMap<String, Object>> with elements from provided
	 *         array
	 * @throws JSONException
	 */
	public ArrayList<HashMap<String, Object>> arrayToHashMap(ArrayList<BaseJsonExportModel> array) throws JSONException {
		// The result keeps the order of the input list. The first JSONException from any model
		// stops the loop and propagates, so no partial list is returned.
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		for (BaseJsonExportModel model : array) {
			result.add(model.createParamsMap());
		}
		return result;
	}

	/**
	 * Create JSON String from this model
	 * 
	 * @return JSON Filled string with data
	 * @throws JSONException
	 */
	public String createJson() throws JSONException {
		JSONStringer json = new JSONStringer();
		// createParamsMap is called again on every call, so the JSON always reflects the model's
		// fields at that moment.
		JSONTools.parseHashMapToJson(json, createParamsMap());
		return json.toString();
	}
}
