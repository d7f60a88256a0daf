package com.valdevik.kcsz.core.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's compiler write GlideApp.
 */
@GlideModule
public final class KcszGlideModule extends AppGlideModule {
}
