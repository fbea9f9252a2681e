/*
 * Holds the JSON key names for action data (action, params and url), plus a simple carrier for an
 * int action code and its JSONObject payload, which only the constructor sets.
 */
package braletro.page;

import org.json.JSONObject;

public final class ActionParams {
    public final static String ACTION_ID = "action";
    public final static String EXTRAL_DATA_ID = "params";
    public final static String EXTRAL_DATA_URL_ID = "url";
    protected int action;
    protected JSONObject actionData;

    public int getAction() {
        return action;
    }

    public JSONObject getActionData() {
        return actionData;
    }

    public ActionParams() {
    }

    public ActionParams(int action, JSONObject actionData) {
        this.action = action;
        this.actionData = actionData;
    }
}
