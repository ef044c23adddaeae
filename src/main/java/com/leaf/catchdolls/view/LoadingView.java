/*
 * Placeholder frame with a default ProgressBar spinner centered in it, built only from code since
 * it takes no AttributeSet.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中显示的视图
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        ProgressBar progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
