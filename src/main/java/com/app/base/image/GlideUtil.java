/*
 * Static helpers that hand image loads to Glide for an ImageView, from a URL string, a resource id
 * or a Uri, optionally with a placeholder and error image and a bitmap transformation. The URL and
 * Uri loads cache only the decoded resource on disk, disallow hardware bitmaps, and catch any
 * exception thrown while building the request, so a bad call only logs instead of crashing the
 * caller.
 */
package com.app.base.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {

    /**
     * A null or empty url returns at once, so the view keeps whatever it already shows; no
     * placeholder or error image is set on this path.
     */
    public static void load(Context context, String url, ImageView view) {
        if (TextUtils.isEmpty(url)) return;
        try {
            // DiskCacheStrategy.RESOURCE stores only the decoded, transformed result on disk, and
            // disallowHardwareConfig makes Glide produce bitmaps that software code can read back.
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                            .disallowHardwareConfig())
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A res of 0 is treated as no resource and skipped; exceptions from the GIF request are
     * dropped without logging, and this path sets no cache strategy or bitmap config.
     */
    public static void loadGIF(Context context, int res, ImageView view) {
        if (res == 0) return;
        try {
            Glide.with(context)
                    .asGif()
                    .load(res)
                    .into(view);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other URL overloads, an empty url is not a no-op here: the fallback resource res
     * is shown directly; for a real url res serves as both placeholder and error image.
     */
    public static void load(Context context, String url, int res, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(res);
            return;
        }
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(res)
                            .error(res)
                            .disallowHardwareConfig()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the resource-id overload but with a Drawable fallback, except that an empty url
     * leaves the view untouched rather than showing drawable.
     */
    public static void load(Context context, String url, Drawable drawable, ImageView view) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(drawable)
                            .error(drawable)
                            .disallowHardwareConfig()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The transformation runs after decoding, so with RESOURCE caching the transformed bitmap is
     * what lands on disk; an empty url returns without showing res.
     */
    public static void load(Context context, String url, int res, ImageView view, BitmapTransformation transformation) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(res)
                            .error(res)
                            .disallowHardwareConfig()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transform(transformation))
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a local drawable synchronously without Glide; 0 means no resource and is skipped.
     */
    public static void load(@DrawableRes int res, ImageView view) {
        if (res == 0) return;
        try {
            view.setImageResource(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * uri is not checked before being passed to Glide; res covers both the placeholder and error
     * states.
     */
    public static void load(Context context, Uri uri, int res, ImageView view) {
        try {
            Glide.with(context)
                    .load(uri)
                    .apply(RequestOptions.placeholderOf(res)
                            .error(res).disallowHardwareConfig()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
