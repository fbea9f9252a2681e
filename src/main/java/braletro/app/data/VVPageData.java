/*
 * Holds one page definition parsed from JSON: a version, a JSON array of page data, two
 * load-action flags, a preload card count, a meta-data load action and a list of preprocessing
 * actions. loadFromJsonString builds an instance from text and toJson writes the same keys back,
 * so a page saved by toJson can be parsed again. A version of -1 marks an unversioned page, which
 * VVDataLoader leaves out of version comparison.
 */
package braletro.app.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VVPageData {
    protected String pathId;
    protected long ver = -1;
    protected JSONArray data = new JSONArray();
    protected boolean hasLoadAction = false;
    protected boolean hasPageLoadAction = false;
    protected int preCardNum = 5;

    /**
     * Final list: the setter appends to it, so two calls keep both batches, and the getter returns
     * this live list.
     */
    protected final List<PageAction> pagePreprocessActions = new ArrayList<>();
    protected String metaDataLoadAction;

    public long getVer() {
        return ver;
    }

    public VVPageData setVer(long ver) {
        this.ver = ver;
        return this;
    }

    public JSONArray getData() {
        return data;
    }

    public VVPageData setData(JSONArray data) {
        this.data = data;
        return this;
    }

    public String getPathId() {
        return pathId;
    }

    public VVPageData setPathId(String pathId) {
        this.pathId = pathId;
        return this;
    }


    /**
     * Equality and the hash use pathId only; parsed instances get "" when the key is missing, but
     * a new instance keeps a null pathId until it is set, and these methods need it set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VVPageData)) return false;

        VVPageData data = (VVPageData) o;

        return getPathId().equals(data.getPathId());

    }

    @Override
    public int hashCode() {
        return getPathId().hashCode();
    }


    public List<PageAction> getPage_data_preprocess_actions() {
        return pagePreprocessActions;
    }

    public VVPageData setPage_data_preprocess_action(List<PageAction> actions) {
        pagePreprocessActions.addAll(actions);
        return this;
    }


    public boolean isHasLoadAction() {
        return hasLoadAction;
    }

    public VVPageData setHasLoadAction(boolean hasLoadAction) {
        this.hasLoadAction = hasLoadAction;
        return this;
    }

    public boolean isHasPageLoadAction() {
        return hasPageLoadAction;
    }

    public VVPageData setHasPageLoadAction(boolean hasPageLoadAction) {
        this.hasPageLoadAction = hasPageLoadAction;
        return this;
    }

    public int getPreCardNum() {
        return preCardNum;
    }

    public VVPageData setPreCardNum(int preCardNum) {
        this.preCardNum = preCardNum;
        return this;
    }

    /**
     * Returns null for empty input or for any exception while parsing, including a "data" value
     * that is not JSON array text. Missing keys fall back to defaults: ver -1, preCardNum 5, both
     * flags false, pathId "".
     */
    public static VVPageData loadFromJsonString(String pageContent) {
        if (TextUtils.isEmpty(pageContent))
            return null;
        VVPageData pageData = null;
        try {
            VVPageData loadedData = new VVPageData();

            JSONObject jsonObject = new JSONObject(pageContent);

            loadedData.setHasLoadAction(jsonObject.optBoolean("hasLoadAction", false));
            loadedData.setHasPageLoadAction(jsonObject.optBoolean("hasPageLoadAction", false));

            loadedData.setPreCardNum(jsonObject.optInt("preCardNum", 5));

            loadedData.setPathId(jsonObject.optString("pathId", ""));
            loadedData.setVer(jsonObject.optLong("ver", -1));
            loadedData.setMeta_data_loadaction(jsonObject.optString("meta_data_loadaction", null));

            JSONArray preprocesses = jsonObject.optJSONArray("pagedata_preprocess_action");
            if (preprocesses != null) {
                List<PageAction> actions = new ArrayList<>();
                for (int i = 0; i < preprocesses.length(); i++) {
                    JSONObject object = preprocesses.optJSONObject(i);
                    if (object != null) {
                        PageAction action = new PageAction();
                        action.action = object.optString("action", null);
                        // Entries that are not objects or have no "action" string are skipped;
                        // "extrals" may be absent, which leaves actionData null.
                        if (action.action != null) {
                            action.actionData = object.optJSONObject("extrals");
                            actions.add(action);
                        }
                    }
                }
                loadedData.setPage_data_preprocess_action(actions);
            }
            // "data" is read as text and parsed again, which accepts both a stored string, as
            // toJson writes it, and an inline array, whose optString form is its JSON text.
            loadedData.setData(new JSONArray(jsonObject.optString("data", (String) null)));
            pageData = loadedData;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageData;

    }

    public String getMetaData_loadAction() {
        return metaDataLoadAction;
    }

    public VVPageData setMeta_data_loadaction(String action) {
        metaDataLoadAction = action;
        return this;
    }


    /**
     * Builds a map and serialises it with Gson; pathId and meta_data_loadaction are left out when
     * empty, so parsing the result gives "" and null for them.
     */
    public static String toJson(VVPageData pageData) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("ver", pageData.ver);
        if (!TextUtils.isEmpty(pageData.pathId))
            objectMap.put("pathId", pageData.pathId);

        if (!TextUtils.isEmpty(pageData.metaDataLoadAction))
            objectMap.put("meta_data_loadaction", pageData.metaDataLoadAction);

        objectMap.put("hasLoadAction", pageData.hasLoadAction);
        objectMap.put("hasPageLoadAction", pageData.hasPageLoadAction);

        // Written in the shape loadFromJsonString reads: "action" and the "extrals" object.
        List<Map<String, Object>> actions = new ArrayList<>();
        for (PageAction action : pageData.pagePreprocessActions) {
            Map<String, Object> item = new HashMap<>();
            item.put("action", action.action);
            if (action.actionData != null)
                item.put("extrals", JsonParser.parseString(action.actionData.toString()));
            actions.add(item);
        }
        objectMap.put("pagedata_preprocess_action", actions);

        objectMap.put("preCardNum", pageData.preCardNum);

        // Stored as a string holding the array's JSON text, which loadFromJsonString parses back
        // into a JSONArray.
        objectMap.put("data", pageData.data.toString());
        return new Gson().toJson(objectMap);
    }

    /**
     * One preprocessing step: the action name and its optional "extrals" object.
     */
    public static class PageAction {
        public String action;
        public JSONObject actionData;
    }
}
