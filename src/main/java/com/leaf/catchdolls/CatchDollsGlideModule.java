package com.leaf.catchdolls;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 生成GlideApp
 */
@GlideModule
public final class CatchDollsGlideModule extends AppGlideModule {
}
