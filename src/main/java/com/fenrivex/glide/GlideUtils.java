package com.fenrivex.glide;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenrivex.reader.R;

/**
 * Glide options per kind of picture: book covers and tale pictures show the default cover while
 * loading and on failure; banners and other pictures show a grey box.
 */
public class GlideUtils {
    private static final int PLACEHOLDER_GREY = Color.rgb(0xE0, 0xE0, 0xE0);

    public static RequestOptions bookCoverOptions() {
        return new RequestOptions().placeholder(R.drawable.ss_default_cover).error(R.drawable.ss_default_cover)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public static RequestOptions taleCoverOptions() {
        return new RequestOptions().placeholder(R.drawable.ss_default_cover).error(R.drawable.ss_default_cover)
                .fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public static RequestOptions bannerCoverOptions() {
        return new RequestOptions().placeholder(new ColorDrawable(PLACEHOLDER_GREY)).error(new ColorDrawable(PLACEHOLDER_GREY))
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public static RequestOptions defaultColorOptions() {
        return new RequestOptions().placeholder(new ColorDrawable(PLACEHOLDER_GREY)).error(new ColorDrawable(PLACEHOLDER_GREY))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }
}
