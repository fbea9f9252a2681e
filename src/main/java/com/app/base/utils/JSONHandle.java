/*
 * Parses a JSON reply into a list of BookContent3RdSource entries. Each entry copies five string
 * fields from one object in the reply's "data" array.
 */
package com.app.base.utils;

import android.text.TextUtils;

import com.app.base.client.BookContent3RdSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandle {

    /**
     * Null or empty input, and text that is not JSON, throw JSONException. A readable reply whose
     * "info" is not "success" (in any letter case), or that has no "data" array, returns an empty
     * list.
     */
    public static List<BookContent3RdSource> parseSourceList(String msg) throws JSONException {
        if (TextUtils.isEmpty(msg)) throw new JSONException("");
        List<BookContent3RdSource> data = new ArrayList<>();
        JSONObject rsp = new JSONObject(msg);
        String info = rsp.optString("info", "");
        if (info.toLowerCase().equals("success")) {
            JSONArray array = rsp.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, so one bad element fails
                // the whole parse. Missing keys become "" through optString.
                JSONObject item = array.getJSONObject(i);
                BookContent3RdSource source = new BookContent3RdSource();
                source.RegRule = item.optString("RegRule");
                source.Replacement = item.optString("Replacement");
                source.ReplaceValue = item.optString("ReplaceValue");
                source.Url = item.optString("Url");
                source.WebName = item.optString("WebName");
                data.add(source);
            }
        }

        return data;
    }
}
