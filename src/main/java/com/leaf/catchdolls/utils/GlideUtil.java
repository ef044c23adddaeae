/*
 * Loads an image URL into an ImageView through the app's generated Glide API, showing the default
 * head-portrait drawable until it arrives.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;
import android.widget.ImageView;

import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;

public final class GlideUtil {
    public static void loadHeadImage(Context context, ImageView imageView, String strUrl) {
        GlideApp.with(context).load(strUrl).placeholder(R.drawable.com_head_portrait_default_bg).into(imageView);
    }
}
