/*
 * Tells whether a value holds a byte array anywhere inside it, walking org.json arrays and objects
 * depth-first and stopping at the first byte array found.
 */
package json.binary;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBinaryDetector {
    private static final Logger logger = Logger.getLogger(JsonBinaryDetector.class.getName());

    private static boolean containsBinary(Object obj) {
        JSONArray arr;
        JSONObject jsonObject;
        // Null input, at any depth, counts as no binary.
        if (obj == null) {
            return false;
        }
        if (obj instanceof byte[]) {
            return true;
        }
        if (obj instanceof JSONArray) {
            arr = (JSONArray) obj;
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                try {
                    // JSON nulls are mapped to null, which the null check above reports as no
                    // binary.
                    Object element = arr.isNull(i) ? null : arr.get(i);
                    if (containsBinary(element)) {
                        return true;
                    }
                } catch (JSONException e) {
                    // A read failure ends the whole scan with false, even if later elements would
                    // hold bytes.
                    logger.log(Level.WARNING, "An error occured while retrieving data from JSONArray", e);
                    return false;
                }
            }
        } else if (obj instanceof JSONObject) {
            jsonObject = (JSONObject) obj;
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    if (containsBinary(jsonObject.get(key))) {
                        return true;
                    }
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while retrieving data from JSONObject", e);
                    return false;
                }
            }
        }
        // Strings, numbers, booleans and empty containers land here. Example: {"a":[1, byte[]]}
        // goes object, then array, then the byte[] element, and returns true.
        return false;
    }

    private JsonBinaryDetector() {
    }

    public static boolean isBinaryPayload(Object obj) {
        return containsBinary(obj);
    }
}
