/*
 * Describes a page's navigation bar as a title plus up to three buttons, each stored as an action
 * JSON string built by ActionHelper. Static factories cover the fixed layouts, and newWithUiConfig
 * picks one from a JSON style key. It is Serializable, so it can be put in a Bundle.
 */
package braletro.app;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import braletro.page.ActionHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class VVPageNavData implements Serializable {
    /**
     * A null button field means no button; the back-only factories leave the second right button
     * null.
     */
    public String leftBtn;
    public String rightBtn;
    public String rightBtn2;
    public String title;
    public static VVPageNavData newWithLeftBackBtn(String title){
        VVPageNavData ret = new VVPageNavData();
        ret.leftBtn = ActionHelper.newBackActionData().toString();
        ret.rightBtn = null;
        ret.title = title;
        return ret;
    }

    public static VVPageNavData newWithLeftBackBtnRightHomeBtn(String title){
        VVPageNavData ret = new VVPageNavData();
        ret.leftBtn = ActionHelper.newBackActionData().toString();
        ret.rightBtn = ActionHelper.newHomeActionData().toString();
        ret.title = title;
        return ret;
    }

    public static VVPageNavData newWithLeftBackBtnRightHomeReportErrorBtn(String title,String label){
        VVPageNavData ret = new VVPageNavData();
        ret.leftBtn = ActionHelper.newBackActionData().toString();
        ret.rightBtn = ActionHelper.newHomeActionData().toString();
        ret.rightBtn2 = ActionHelper.newReportBookErrorActionData(label).toString();
        ret.title = title;
        return ret;
    }





    /**
     * Falls back to a back-only bar titled with the app name when the config is null, or when the
     * style is "ui_nav_bar_leftbackrightaction", whose branch sets nothing. For example, style
     * "ui_nav_bar_leftbackrighthome" with title "Top" gives back and home buttons titled "Top",
     * while an unknown style gives back only.
     */
    public static VVPageNavData newWithUiConfig(JSONObject ui_config){
        VVPageNavData ret = null;
        if (ui_config!=null) {
            String title = ui_config.optString("ui_title_key", XApp.getInstance().getResources().getString(R.string.app_name));
            String nav_bar_style = ui_config.optString("ui_nav_bar_style", "ui_nav_bar_leftback");
            if (nav_bar_style != null) {
                if (nav_bar_style.equals("ui_nav_bar_leftbackrighthome")) {
                    ret = VVPageNavData.newWithLeftBackBtnRightHomeBtn(title);
                } else if (nav_bar_style.equals("ui_nav_bar_leftbackrightaction")) {

                } else {
                    ret = VVPageNavData.newWithLeftBackBtn(title);
                }
            }
        }
        if(ret==null){
            ret = VVPageNavData.newWithLeftBackBtn(XApp.getInstance().getResources().getString(R.string.app_name));
        }
        return ret;
    }

}
