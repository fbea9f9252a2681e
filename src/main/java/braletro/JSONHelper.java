package braletro;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beans to org.json objects (for the VirtualView page data), through a Gson round trip: every
 * non-transient field becomes a key.
 */
public class JSONHelper {
    private static final Gson GSON = new Gson();

    /**
     * @return the bean as a JSONObject, or null for a null bean or one Gson cannot write as an object
     */
    public static JSONObject toJSONObject(Object bean) {
        if (bean == null) {
            return null;
        }
        try {
            return new JSONObject(GSON.toJson(bean));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param gson the Gson to write the beans with, or null for the default one
     * @return a JSONArray of the beans as JSONObjects, or null for a null list
     */
    public static JSONArray toJSONObjects(List<?> list, Gson gson) {
        if (list == null) {
            return null;
        }
        try {
            return new JSONArray((gson == null ? GSON : gson).toJson(list));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
