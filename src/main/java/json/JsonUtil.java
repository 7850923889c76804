/*
 * Turns a map into JSON text through org.json's JSONObject.
 */
package json;

import org.json.JSONObject;

import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String toJson(Map map) {
        return new JSONObject(map).toString();
    }
}
