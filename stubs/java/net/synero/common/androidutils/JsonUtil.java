// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** Parsed object; an empty object for null, blank, invalid or array text. */
    public static JSONObject toJSONObject(String text) {
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // fall through
            }
        }
        return new JSONObject();
    }

    /** Parsed array; an empty array for null, blank or invalid text. */
    public static JSONArray toJSONArray(String text) {
        if (text != null) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                // fall through
            }
        }
        return new JSONArray();
    }

    public static int getLength(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    /** Appends every item of src to dest; a null src adds nothing. */
    public static void joinJSONArray(JSONArray dest, JSONArray src) {
        int len = getLength(src);
        for (int i = 0; i < len; i++) {
            dest.put(src.opt(i));
        }
    }

    /** The value as text; "" when the key is missing or holds JSON null. */
    public static String getString(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return "";
        }
        return String.valueOf(obj.opt(key));
    }
}
