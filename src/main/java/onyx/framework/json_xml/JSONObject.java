package onyx.framework.json_xml;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered-by-contract collection of name/value pairs (kept in insertion order).
 */
public class JSONObject {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /**
     * Put a value; a null value removes the name.
     * @throws JSONException for a null name
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // Null values are never stored, so isNull and getString treat a removed name and a missing
        // one alike.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    /** @return the names */
    public Iterator<String> keys() {
        // Insertion order; putting an existing name again keeps its first place.
        return map.keySet().iterator();
    }

    /** @return true when the name has no value */
    public boolean isNull(String key) {
        return map.get(key) == null;
    }

    /**
     * @return the value as a string
     * @throws JSONException when the name has no value
     */
    public String getString(String key) throws JSONException {
        Object value = map.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + key + "] not found.");
        }
        // Any value type is accepted; its toString is returned.
        return value.toString();
    }
}
