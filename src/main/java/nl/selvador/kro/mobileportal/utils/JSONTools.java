/*
 * Writes a HashMap of parameters into a JSONStringer as a JSON object. Nested HashMaps are written
 * recursively as keyed sub-objects, and Collections become keyed arrays.
 */
package nl.selvador.kro.mobileportal.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class JSONTools {
    /**
     * Writes the map as an unkeyed object, so the stringer must be at a point that expects a
     * value, such as when it is still empty.
     */
    @SuppressWarnings("unchecked")
    public static void parseHashMapToJson(JSONStringer jsonStringer,
            HashMap<String, Object> params) throws JSONException {
        JSONTools.parseHashMapToJson(jsonStringer, null, params);
    }

    @SuppressWarnings("unchecked")
    public static void parseHashMapToJson(JSONStringer jsonStringer,
            String title, HashMap<String, Object> params)
            throws JSONException {
        // A non-null title writes a key first, which is how a nested map becomes a named member of
        // the enclosing object.
        if (title != null) {
            jsonStringer.key(title);
        }
        jsonStringer.object(); // begin the hashmap

        // Members come out in HashMap iteration order, which is not insertion order. For example,
        // {"a":1,"b":[2,3]} may be written with "b" before "a".
        for (String key : params.keySet()) {

            Object value = params.get(key);
            if (value instanceof HashMap) {
                HashMap<String, Object> paramsMap = (HashMap<String, Object>) value;
                parseHashMapToJson(jsonStringer, key, paramsMap);
            } else if (value instanceof Collection) {
                Collection<Object> paramsCollection = (Collection<Object>) value;
                parseCollectionToJson(jsonStringer, key, paramsCollection);
            } else {
                jsonStringer.key(key);
                jsonStringer.value(value);
            }
        }

        jsonStringer.endObject(); // end the hashmap
    }

    /**
     * Elements are written with value() and are not inspected, so a map inside a collection is not
     * expanded the way parseHashMapToJson expands maps.
     */
    private static void parseCollectionToJson(JSONStringer jsonStringer,
            String key, Collection<Object> params) throws JSONException {

        jsonStringer.key(key);
        jsonStringer.array();

        Iterator<Object> iter = params.iterator();
        while (iter.hasNext()) {
            jsonStringer.value(iter.next());
        }

        jsonStringer.endArray();

    }
}
