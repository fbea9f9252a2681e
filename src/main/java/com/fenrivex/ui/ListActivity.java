/*
 * Builds intents that open a paged list screen, then feeds the intent's settings into the page's
 * data entries when the page JSON is preprocessed. Instance packs category, keyword and page size
 * into a JSON string extra, alongside the load action, view name and UI data key.
 * preprocessPageData reads these back through getIntent() and writes them into every entry that
 * has a loadParams object. The two helper factories fix the load action and data key; they differ
 * in view style and in whether the keyword is computed from the title.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aws.bb.hashkey_util;

import braletro.app.VVPageActivity;
import braletro.app.VVPageNavData;
import braletro.app.data.VVPageData;
import braletro.app.data.VV_PagePath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends VVPageActivity {

    /**
     * Each constant carries the view name string that the factories pass as view_name.
     */
    public static enum BookStyleMode {
        BookStyleMode_BookView1("BookView1"),
        BookStyleMode_BookView2("BookView2"),
        BookStyleMode_BookView3("BookView3"),
        BookStyleMode_BookView4("BookView4");

        private final String id;

        BookStyleMode(String id) {
            this.id = id;
        }
    }

    /**
     * Passes the mode's id as the view name. An empty category or keyword is not an error:
     * Instance simply leaves that key out of the meta data.
     */
    public static Intent InstanceForBookListWithStyle(Context context, BookStyleMode mode, String view_title, String category, String keyword, int pageSize) {
        return Instance(
                context,
                view_title,
                "action_load_bookdata_withpage",
                mode.id,
                "bookdata",
                category,
                keyword,
                pageSize
        );
    }

    /**
     * Search lists always use the BookView2 style and the "searchbook" category. The hashId
     * keyword is computed from the title, so the title is also the search term.
     */
    public static Intent InstanceForBookListForSearch(Context context, String view_title, int pageSize) {
        return Instance(
                context,
                view_title,
                "action_load_bookdata_withpage",
                BookStyleMode.BookStyleMode_BookView2.id,
                "bookdata",
                "searchbook",
                hashkey_util.seachkey_hashkey(view_title),
                pageSize
        );
    }

    public static Intent Instance(
            Context context,
            String view_title,
            String load_action,
            String view_name,
            String uidata_key,
            String category,
            String keyword,
            int pageSize) {
        Intent intent = new Intent(context, ListActivity.class);
        // NEW_TASK lets callers start this from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        VV_PagePath id = new VV_PagePath();
        id.setPathId("page_datalist");

        VVPageNavData pageNavData = VVPageNavData.newWithLeftBackBtnRightHomeBtn(view_title);

        JSONObject extralMetaData = new JSONObject();
        try {
            if (!TextUtils.isEmpty(category)) {
                extralMetaData.put("tabName", category);
            }
            if (!TextUtils.isEmpty(keyword)) {
                extralMetaData.put("hashId", keyword);
            }

            // Page size is clamped. A negative value or anything above 20 becomes 20, so -1 and 50
            // both become 20, while 0 and 20 pass through unchanged.
            if (pageSize < 0 || pageSize > 20) {
                pageSize = 20;
            }
            extralMetaData.put("pageSize", pageSize);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent as a string and parsed back in preprocessPageData, so the "extral-data" key must
        // match there.
        intent.putExtra("extral-data", extralMetaData.toString());

        intent.putExtra("load_action", load_action);
        intent.putExtra("view_name", view_name);
        intent.putExtra("uidata_key", uidata_key);

        intent.putExtra("vv_page_nav_data_id", pageNavData);
        intent.putExtra("vv_page_path_id", id);

        return intent;
    }


    /**
     * These are null until preprocessPageData copies them from the launching intent.
     */
    private String load_action = null;
    private String view_name;
    private String uidata_key;
    private JSONObject extralMetaData;

    @Override
    protected boolean preprocessPageData(JSONObject vvPageJsonContent, VVPageData vvPageData) {

        // If the base class does not accept the page, nothing is injected and false is returned.
        boolean hit = super.preprocessPageData(vvPageJsonContent, vvPageData);

        if (!hit) {
            return false;
        }

        if (vvPageData != null) {
            load_action = getIntent().getStringExtra("load_action");
            view_name = getIntent().getStringExtra("view_name");
            uidata_key = getIntent().getStringExtra("uidata_key");

            try {
                // A parse error is only logged. In that case the meta-data step below is skipped
                // while extralMetaData is still null.
                extralMetaData = new JSONObject(getIntent().getStringExtra("extral-data"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray all = vvPageData.getData();
        if (all == null) {
            return false;
        }

        for (int i = 0; i < all.length(); i++) {
            JSONObject json = all.optJSONObject(i);
            if (json == null) {
                continue;
            }

            // Entries that are not objects, or that have no loadParams, are left untouched.
            JSONObject load = json.optJSONObject("loadParams");
            if (load != null) {
                try {
                    if (extralMetaData != null) {
                        load.put("meta-data", extralMetaData);
                    }
                    json.put("load", load_action);

                    JSONObject ui_config = load.optJSONObject("ui-config");
                    // An existing ui-config is kept and amended. Only a newly created one gets
                    // ui_data_type "type_list". view_name and uidata_key overwrite any values
                    // already present.
                    if (ui_config == null) {
                        ui_config = new JSONObject();
                        ui_config.put("ui_data_type", "type_list");
                    }
                    ui_config.put("view_name", view_name);
                    ui_config.put("uidata_key", uidata_key);

                    load.put("ui-config", ui_config);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
