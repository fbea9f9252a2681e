package com.fenrivex.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor (com.github.bumptech.glide:compiler)
 * generates GlideApp, GlideRequests and GlideRequest in this package from it.
 */
@GlideModule
public final class ReaderGlideModule extends AppGlideModule {
}
