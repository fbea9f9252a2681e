/*
 * Helpers that fill views with text and cover images. Text passes through ContentUtils.s2t when
 * AppSettings reports trans-language mode. Cover URLs go through UriHelper.formatImageUrl and then
 * formatUrl before GlideUtil loads them with a fallback drawable.
 */
package com.milevia.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.image.GlideUtil;
import com.app.base.js.UriHelper;
import com.app.base.utils.ContentUtils;
import com.milevia.reader.R;
import com.milevia.xw.ui.util.AppSettings;

public class XMViewUtil {
    public static String localeString(String text) {
        if (AppSettings.getInstance().isTransLanMode()) {
            return ContentUtils.s2t(text);
        }
        return text;
    }

    public static void setCoverData(ImageView coverView, int defaultSrc) {
        coverView.setImageResource(defaultSrc);
    }


    /**
     * This overload skips the s2t conversion and does not null-check the view. Empty or null text
     * leaves the view's previous text in place.
     */
    public static void setText(TextView view, Spanned text) {
        if (TextUtils.isEmpty(text)) return;
        view.setText(text);
    }

    public static void setText(TextView view, String text) {
        // Empty text does not clear the view, so a previously shown value stays visible; a null
        // view is ignored.
        if (TextUtils.isEmpty(text) || view == null) return;
        if (AppSettings.getInstance().isTransLanMode()) {
            text = ContentUtils.s2t(text);
        }
        view.setText(text);
    }


    /**
     * The first parameter may be any Context; the fallback image is always ic_default_cover.
     */
    public static void setCoverData(Context fragment, ImageView coverView, String coverUrl) {
        String url = UriHelper.formatImageUrl(coverUrl);
        url = UriHelper.formatUrl(url);
        GlideUtil.load(fragment, url, R.drawable.ic_default_cover, coverView);
    }


    /**
     * Loading uses the image view's own Context, and the caller chooses the fallback drawable.
     */
    public static void setCoverData(ImageView coverView, String coverUrl, int defaultSrc) {
        String url = UriHelper.formatImageUrl(coverUrl);
        url = UriHelper.formatUrl(url);
        GlideUtil.load(coverView.getContext(), url, defaultSrc, coverView);
    }
}
