/*
 * Serializes a HashMap of values into a JSONStringer, recursing into nested HashMaps as nested
 * objects and writing Collections as flat arrays. Keys come out in HashMap iteration order, not
 * insertion order.
 */
package nl.selvador.android.library.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class JSONTools {
    public static void parseHashMapToJson(JSONStringer jsonStringer, HashMap<String, Object> params) throws JSONException {
        parseHashMapToJson(jsonStringer, null, params);
    }

    /**
     * With a title, the object is written as that key's value, so the stringer must already be
     * inside an object; the other overload passes null to open a bare object. Example: {a=1,
     * b={c=2}, d=[3,4]} becomes {"a":1,"b":{"c":2},"d":[3,4]} in some key order.
     */
    public static void parseHashMapToJson(JSONStringer jsonStringer, String title, HashMap<String, Object> params) throws JSONException {

        if (title != null) {
            jsonStringer.key(title);
        }
        jsonStringer.object();

        for (String key : params.keySet()) {

            Object value = params.get(key);

            if (value instanceof HashMap) {
                HashMap paramsMap = (HashMap<String, Object>) value;
                parseHashMapToJson(jsonStringer, key, paramsMap);
            } else if (value instanceof Collection) {
                Collection<Object> paramsCollection = (Collection<Object>) value;
                parseCollectionToJson(jsonStringer, key, paramsCollection);
            } else {

                jsonStringer.key(key);
                jsonStringer.value(value);
            }
        }
        jsonStringer.endObject();
    }

    /**
     * Each element goes straight to value(), so a map or collection inside the collection is not
     * recursed here.
     */
    private static void parseCollectionToJson(JSONStringer jsonStringer, String key, Collection<Object> params) throws JSONException {
        jsonStringer.key(key);
        jsonStringer.array();

        Iterator<Object> iter = params.iterator();
        while (iter.hasNext()) {
            jsonStringer.value(iter.next());
        }
        jsonStringer.endArray();
    }
}
