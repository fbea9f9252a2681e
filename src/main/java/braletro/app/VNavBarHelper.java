/*
 * Configures an app-compat toolbar from a title and up to three JSON action descriptors.
 * initNavBar installs the toolbar as the action bar, then sets each slot on its own: the left side
 * from leftAction, the right image button from rightAction and the right text button from
 * reportAction. Each descriptor's ID, taken through ActionHelper, is compared to fixed action
 * strings, and a null or unknown descriptor takes its slot's default branch.
 */
package braletro.app;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.ReportErrorActivity;
import com.ss.base.mvp.BaseActivity;

import braletro.page.ActionHelper;
import braletro.page.PageRouter;

import lib.common.activity.StatusBarCompat;
import lib.common.widget.XMViewUtil;

import org.json.JSONObject;

public class VNavBarHelper {

    /**
     * Writes into the custom toolbar_title view; a null or empty title returns early and keeps the
     * current text.
     */
    public static void setToolbarTitle(BaseActivity activity, Toolbar toolbar, String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        TextView txt = (TextView) toolbar.findViewById(R.id.toolbar_title);
        XMViewUtil.setText(txt, title);
    }

    /**
     * Every hide here uses INVISIBLE rather than GONE, so buttons keep their layout space. When
     * leftAction is neither back nor home, left_btn is left as the layout declared it.
     */
    public static void initNavBar(final BaseActivity activity, Toolbar toolbar, String title, final JSONObject leftAction, final JSONObject rightAction, final JSONObject reportAction) {
        // Must run before getSupportActionBar below, or there is no action bar to show the up
        // arrow on.
        activity.setSupportActionBar(toolbar);
        if (!TextUtils.isEmpty(title)) {
            TextView txt = (TextView) toolbar.findViewById(R.id.toolbar_title);
            XMViewUtil.setText(txt, title);
        }
        if (isBackBtn(leftAction)) {
            // An exception while enabling the up arrow is printed and swallowed, so the other
            // slots are still set up.
            try {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatusBarCompat.compat(activity);

            // The system navigation icon closes the activity and replaces the custom left button
            // hidden next.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            ImageView leftBtn = (ImageView) toolbar.findViewById(R.id.left_btn);
            leftBtn.setVisibility(View.INVISIBLE);
        } else if (isHomeBtn(leftAction)) {
            ImageView leftBtn = (ImageView) toolbar.findViewById(R.id.left_btn);
            leftBtn.setVisibility(View.INVISIBLE);
        }

        // Back on the right only hides the button; back is handled only on the left.
        if (isBackBtn(rightAction)) {
            ImageView rightBtn = (ImageView) toolbar.findViewById(R.id.right_btn);
            rightBtn.setVisibility(View.INVISIBLE);
        } else if (isHomeBtn(rightAction)) {
            ImageView rightBtn = (ImageView) toolbar.findViewById(R.id.right_btn);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setImageResource(R.drawable.ss_ic_nav_bar_home);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageRouter.routePage("action_open_store_home");
                }
            });
        } else {
            ImageView rightBtn = (ImageView) toolbar.findViewById(R.id.right_btn);
            rightBtn.setVisibility(View.INVISIBLE);
        }

        if (isReportBookErrorBtn(reportAction)) {
            TextView rightBtn2 = (TextView) toolbar.findViewById(R.id.right_btn2);
            rightBtn2.setVisibility(View.VISIBLE);
            rightBtn2.setText(R.string.ss_hint_report_book_error);
            rightBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing params object or bookId gives null or an empty string, and the tap
                    // then does nothing.
                    JSONObject params = reportAction.optJSONObject("params");
                    String bid = params == null ? null : params.optString("bookId");
                    if (TextUtils.isEmpty(bid)) {
                        return;
                    }
                    XApp.getInstance().startActivity(ReportErrorActivity.Instance(XApp.getInstance(), bid, null));
                }
            });
        } else {
            TextView rightBtn2 = (TextView) toolbar.findViewById(R.id.right_btn2);
            rightBtn2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This and the two matchers below return false for a null action or null ID and otherwise
     * compare the ID exactly.
     */
    private static boolean isReportBookErrorBtn(JSONObject action) {
        if (action == null) {
            return false;
        }
        String actionID = ActionHelper.getActionID(action);
        return (actionID != null && actionID.equals("action_reportbook_error"));
    }

    private static boolean isHomeBtn(JSONObject action) {
        if (action == null) {
            return false;
        }
        String actionID = ActionHelper.getActionID(action);
        return (actionID != null && actionID.equals("action_open_store_home"));
    }

    private static boolean isBackBtn(JSONObject action) {
        if (action == null) {
            return false;
        }
        String actionID = ActionHelper.getActionID(action);
        return (actionID != null && actionID.equals("action_back_action"));
    }

    /**
     * Sets the toolbar's built-in title, not the toolbar_title view, after passing the text
     * through XMViewUtil.localeString; any exception is printed and ignored.
     */
    public static void setNavBarTitle(AppCompatActivity activity, final Toolbar toolbar, String title) {
        try {
            toolbar.setTitle(XMViewUtil.localeString(title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
