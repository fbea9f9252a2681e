/*
 * Records named user-behaviour events. logEvent turns an optional parameter map into a Bundle and
 * sends the event to Firebase Analytics through the application instance. It also writes the event
 * name and a key=value string of the parameters to the Facebook SDK Logger under APP_EVENTS. The
 * one-argument overload passes a null map, so the event goes out with no parameters. Everything
 * else in the class is a string constant used as an event name, and the constant's value, not its
 * field name, is what reaches Firebase.
 */
package com.milevia.um;

import android.os.Bundle;

import com.facebook.LoggingBehavior;
import com.facebook.internal.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milevia.ui.XApp;

import java.util.Map;

/**
 * 用户行为记录 evt_前缀
 */
public class UMEvt {

    /**
     * Passes a null map, so the two-argument method sends a null Bundle and logs an empty
     * parameter string.
     */
    public static void logEvent(final String evtName) {
        UMEvt.logEvent(evtName, null);
    }

    /**
     * String, Integer, Long, Float and Double values keep their type in the Bundle, and any other
     * value is stored as its toString() text, so a Boolean true arrives as the string "true". The
     * same map also feeds the Facebook log line, so both destinations see identical keys in the
     * same order.
     */
    public static void logEvent(final String evtName, final Map<String, Object> evtParams) {
        StringBuilder sb = new StringBuilder();
        Bundle eventValues = null;
        // The Bundle is built only when the map has at least one entry; a null or empty map leaves
        // eventValues null, and Firebase receives the event without parameters.
        if (evtParams != null && evtParams.isEmpty() == false) {
            eventValues = new Bundle();
            Object value;
            // The order comes from the map's own key iteration, which also fixes the order of
            // pairs in the log string.
            for (final String key : evtParams.keySet()) {
                value = evtParams.get(key);
                // Each instanceof branch unboxes into the matching typed put call, so an Integer 5
                // is stored with putInt rather than as the text "5".
                if (value instanceof String) {
                    eventValues.putString(key, value.toString());
                } else if (value instanceof Integer) {
                    eventValues.putInt(key, (int) value);
                } else if (value instanceof Long) {
                    eventValues.putLong(key, (long) value);
                } else if (value instanceof Float) {
                    eventValues.putFloat(key, (float) value);
                } else if (value instanceof Double) {
                    eventValues.putDouble(key, (double) value);
                } else {
                    // Catch-all for every type not matched above, such as Boolean, Short or custom
                    // objects, which are flattened to text.
                    eventValues.putString(key, value.toString());
                }
                // Pairs are appended with no separator between them, so a map iterating a=1 then
                // b=2 logs as "a=1b=2".
                sb.append(key).append("=").append(value);
            }
        }
        // The Firebase instance is looked up from the application object on every call instead of
        // being held in a field.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(XApp.getInstance());
        firebaseAnalytics.logEvent(evtName, eventValues);
        // The parameters appear here only as the concatenated string built above, not as typed
        // values.
        Logger.log(LoggingBehavior.APP_EVENTS, evtName, sb.toString());
    }

    /**
     * The event-name constants start here. The value string is what analytics reports, so renaming
     * a field changes nothing outside the code, but changing a value starts a new event name.
     */
    public final static String evt_user_buy_sku_start_failed = "evt_user_buy_sku_start_failed";
    public final static String evt_user_buy_sku_start = "evt_user_buy_sku_start";
    public final static String evt_user_billing_init_error = "evt_user_billing_init_error";
    public final static String evt_user_billing_init_ok = "evt_user_billing_init_ok";
    public final static String evt_user_billing_init_failed = "evt_user_billing_init_failed";
    public final static String evt_user_rate_us = "evt_user_rate_us";
    public final static String evt_user_rate_us_left = "evt_user_rate_us_left";
    public final static String evt_user_rate_us_cancel = "evt_user_rate_us_cancel";
    public final static String evt_user_evt_do_read_style = "evt_user_evt_do_read_style";
    public final static String evt_user_login_sync_step = "evt_user_login_sync_step";
    /**
     * The value leaves out the "start" part of the field name, so this event is reported as
     * evt_user_login_slient.
     */
    public final static String evt_user_login_start_slient = "evt_user_login_slient";
    public final static String evt_user_login_cancel = "evt_user_login_cancel";
    public final static String evt_user_login_failed = "evt_user_login_failed";
    public final static String evt_user_login_neterror = "evt_user_login_neterror";
    public final static String evt_user_login_disabled = "evt_user_login_disabled";
    public final static String evt_user_login_conflict = "evt_user_login_conflict";
    public final static String evt_user_login_start = "evt_user_login_start";
    public final static String evt_user_login_success = "evt_user_login_success";
    public final static String evt_user_pay_failed = "evt_user_pay_failed";
    public final static String evt_user_pay_success = "evt_user_pay_success";
    public final static String evt_user_pay_click = "evt_user_pay_click";
    public final static String evt_user_pay_click_exception = "evt_user_pay_click_exception";
    public final static String evt_user_pay_click_item = "evt_user_pay_click_item";
    public final static String evt_user_exchange_sku = "evt_user_exchange_sku";
    public final static String evt_user_buy_vip = "evt_user_buy_vip";

    public final static String evt_user_register_success = "evt_user_register_success";
    public final static String evt_user_upgrade_ok_web = "evt_user_upgrade_ok_web";
    public final static String evt_user_upgrade_ok_gp = "evt_user_upgrade_ok_gp";
    public final static String evt_user_upgrade_cancel = "evt_user_upgrade_cancel";

    public final static String evt_vip_left_silde = "evt_vip_left_silde";

    public final static String evt_shelf_book_download_buy_vip = "evt_shelf_book_download_buy_vip";
    public final static String evt_book_detail_buy_vip = "evt_book_detail_buy_vip";
    public final static String evt_book_detail_error = "evt_book_detail_error";
    public final static String evt_open_earn_diamond = "evt_open_earn_diamond";
    public final static String evt_download_book_buy_show_earn_dialog = "evt_download_book_buy_show_earn_dialog";
    public final static String evt_download_book_buy_ok = "evt_download_book_buy_ok";
    public final static String evt_book_read_menu_buy_vip = "evt_book_read_menu_buy_vip";
    public final static String evt_read_upgrade_dlg_buy_vip = "evt_read_upgrade_dlg_buy_vip";

    public final static String evt_read_jump_prev_chapter = "evt_read_jump_prev_chapter";
    public final static String evt_read_jump_next_chapter = "evt_read_jump_next_chapter";
    public final static String evt_read_prev_chapter = "evt_read_prev_chapter";
    public final static String evt_read_next_chapter = "evt_read_next_chapter";
    /**
     * Shares its value with evt_read_get_dir_failed, so both failures reach analytics under the
     * one name evt_search_book_error and cannot be told apart there.
     */
    public final static String evt_read_get_book_content_failed = "evt_search_book_error";
    public final static String evt_read_get_book_detail_error = "evt_read_get_book_detail_error";
    public final static String evt_read_get_dir_failed = "evt_search_book_error";
    public final static String evt_read_quit_read_by_not_dir = "evt_read_quit_read_by_not_dir";

    public final static String evt_read_get_new_config = "evt_read_get_new_config";
    public final static String evt_read_banner_load_failed = "evt_read_banner_load_failed";
    public final static String evt_read_banner_ad_opend = "evt_read_banner_ad_opend";
    public final static String evt_read_banner_ad_loaded = "evt_read_banner_ad_loaded";
    public final static String evt_read_banner_closed = "evt_read_banner_closed";
    public final static String evt_read_banner_left_app = "evt_read_banner_left_app";


    public final static String evt_read_error = "evt_read_error";
    public final static String evt_read_unknown_error = "evt_read_unknown_error";
    public final static String evt_read_open_error = "evt_read_open_error";
    public final static String evt_read_change_lan_mode = "evt_read_change_lan_mode";

    //广告数据
    public final static String evt_read_ad_inter_flag = "evt_read_ad_inter_flag";
    /**
     * The banner flag pairs with the interstitial flag above it. The following interad constants
     * track the interstitial ad lifecycle: opened, loaded, load failure, closed and left app.
     */
    public final static String evt_read_ad_banner_flag = "evt_read_ad_banner_flag";
    public final static String evt_read_interad_ad_opend = "evt_read_interad_ad_opend";
    public final static String evt_read_interad_ad_loaded = "evt_read_interad_ad_loaded";
    public final static String evt_read_interad_load_failed = "evt_read_interad_load_failed";
    public final static String evt_read_interad_closed = "evt_read_interad_closed";
    public final static String evt_read_interad_left_app = "evt_read_interad_left_app";


    /**
     * Several AWS values drop the evt_ prefix, so this one is reported as aws_ddb_init_error while
     * evt_aws_ddb_client_error keeps the prefix; searching dashboards needs the value, not the
     * field name.
     */
    public final static String evt_aws_ddb_init_error = "aws_ddb_init_error";
    public final static String evt_aws_client_init_error = "aws_client_init_error";
    public final static String evt_aws_client_init_ok = "aws_client_init_ok";
    public final static String evt_aws_ddb_timeout = "aws_ddb_timeout";
    public final static String evt_aws_ddb_404 = "aws_ddb_404";
    public final static String evt_aws_ddb_client_error = "evt_aws_ddb_client_error";
    public final static String evt_aws_ddb_server_error = "evt_aws_ddb_server_error";
    public final static String evt_aws_ddb_unknown = "evt_aws_ddb_unknown";
    public final static String evt_aws_s3_404 = "aws_s3_404";
    public final static String evt_aws_s3_timeout = "aws_s3_timeout";

    public final static String evt_aws_not_inited = "evt_aws_not_inited";
    /**
     * The value again omits the evt_ prefix that the field name carries.
     */
    public final static String evt_aws_not_inited_params_donwload_s3 = "aws_not_inited_params_donwload_s3";
    public final static String evt_aws_client_init = "evt_aws_client_init";

    public final static String evt_list_book_nodata = "evt_list_book_nodata";
    public final static String evt_search_book_nodata = "evt_search_book_nodata";
    public final static String evt_search_book_ok = "evt_search_book_ok";
    public final static String evt_search_book_start = "evt_search_book_start";

    /**
     * URI outcome pair, one constant for success and one for failure.
     */
    public final static String evt_uri_ok = "evt_uri_ok";
    public final static String evt_uri_failed = "evt_uri_failed";

    public final static String evt_sys_no_sdcard = "evt_sys_no_sdcard";
    public final static String evt_frame_search = "evt_frame_search";
    public final static String evt_frame_goto_store = "evt_frame_goto_store";

    /**
     * The value reports the check status of the Play services helper; it pairs with the helper
     * check on the next line.
     */
    public final static String evt_app_play_service_check_status = "evt_app_play_service_check_status";
    public final static String evt_app_play_helper_check_status = "evt_app_play_helper_check_status";
    public final static String evt_app_setting_clear_cache = "evt_app_setting_clear_cache";
    public final static String evt_app_load_cf_data_ok = "evt_app_load_cf_data_ok";
    public final static String evt_app_load_cf_data_failed = "evt_app_load_cf_data_failed";
    public final static String evt_app_getbook_error = "evt_app_getbook_error";
    public final static String evt_app_getbook_ok= "evt_app_getbook_ok";
    public final static String evt_app_read_error = "evt_app_read_error";
    public final static String evt_app_tab_type_tale = "evt_app_tab_type_tale";
    public final static String evt_app_tab_type_category = "evt_app_tab_type_category";
    public final static String evt_app_tab_hot_type_novel = "evt_app_tab_hot_type_novel";
    public final static String evt_app_tab_girl_type_novel = "evt_app_tab_girl_type_novel";
    public final static String evt_app_tab_boy_type_novel = "evt_app_tab_boy_type_novel";
    public final static String evt_app_tab_bl_type_novel = "evt_app_tab_bl_type_novel";

    public final static String evt_app_tab_tale_type_search = "evt_app_tab_tale_type_search";
    public final static String evt_app_tab_novel_type_search = "evt_app_tab_novel_type_search";

    /**
     * The ad constants that follow trace a rewarded video from request error through loaded,
     * opened, started, left app and rewarded to closed.
     */
    public final static String evt_ad_request_error = "evt_ad_request_error";
    public final static String evt_ad_video_reward_loaded = "evt_ad_video_reward_loaded";
    public final static String evt_ad_video_reward_loaded_failed = "evt_ad_video_reward_loaded_failed";
    public final static String evt_ad_video_reward_opened = "evt_ad_video_reward_opened";
    public final static String evt_ad_video_reward_started = "evt_ad_video_reward_started";
    public final static String evt_ad_video_reward_onleftapp = "evt_ad_video_reward_onleftapp";
    public final static String evt_ad_video_reward_onrewarded = "evt_ad_video_reward_onrewarded";
    public final static String evt_ad_video_reward_closed = "evt_ad_video_reward_closed";
    /**
     * TTS outcomes, with success and failure constants for both initialization and verification.
     */
    public final static String evt_tts_init_success = "evt_tts_init_success";
    public final static String evt_tts_init_failed = "evt_tts_init_failed";
    public final static String evt_tts_vertify_success = "evt_tts_vertify_success";
    public final static String evt_tts_vertify_failed = "evt_tts_vertify_failed";
}
