/*
 * Builds and reads action JSON of the form {"action": id, "params": {...}}, using key names from
 * ActionParams and IDs from ActionID. Each factory method funnels through newActionParams. A JSON
 * error is printed, and the partly built object is still returned.
 */
package braletro.page;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionHelper {

    /**
     * Back and home actions carry no params, so the params key is left out entirely.
     */
    public static JSONObject newBackActionData() {
        JSONObject extralData = null;
        return newActionParams(ActionID.action_back_action,extralData);
    }

    public  static JSONObject newHomeActionData() {
        JSONObject extralData = null;
        return newActionParams(ActionID.action_open_store_home,extralData);
    }

    /**
     * For example, bookId "42" yields
     * {"action":"action_reportbook_error","params":{"bookId":"42"}}.
     */
    public static JSONObject newReportBookErrorActionData(String bookId) {
        JSONObject extralData = new JSONObject();
        try {
            extralData.put("bookId",bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newActionParams(ActionID.action_reportbook_error,extralData);
    }

    public static JSONObject newActionDataForUrl(String url) {
        return newURLJSONObject(url);
    }

    /**
     * Returns null instead of an action for a null or empty URL, so callers must check the result.
     */
    public static JSONObject newURLJSONObject(String url) {
        if (TextUtils.isEmpty(url)) {
            return  null;
        } else {
            JSONObject extralData = new JSONObject();
            try {
                extralData.put("url",url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return newActionParams(ActionID.action_open_web,extralData);
        }
    }

    /**
     * optString yields an empty string when the action key is absent; null comes back only for
     * null input.
     */
    public static String getActionID(JSONObject actionData) {
        if (actionData != null) {
            return actionData.optString(ActionParams.ACTION_ID);
        } else {
            return null;
        }
    }

    /**
     * Null when the input is null or when params is missing or not an object, as with back and
     * home actions.
     */
    public static JSONObject getActionExtralData(JSONObject actionData) {
        if (actionData != null) {
            return actionData.optJSONObject(ActionParams.EXTRAL_DATA_ID);
        } else {
            return null;
        }
    }

    public static JSONObject newActionParams(String actionID, JSONObject extralData) {
        JSONObject actionData = new JSONObject();
        try {
            actionData.put(ActionParams.ACTION_ID,actionID);
            if (extralData != null) {
                actionData.put(ActionParams.EXTRAL_DATA_ID,extralData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actionData;
    }
}
