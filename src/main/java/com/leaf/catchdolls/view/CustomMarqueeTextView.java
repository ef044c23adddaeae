/*
 * A single-line TextView whose text keeps scrolling as a marquee whether or not the view really
 * holds focus.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要焦点也一直滚动的单行跑马灯
 */
public class CustomMarqueeTextView extends TextView {

    public CustomMarqueeTextView(Context context) {
        this(context, null);
    }

    public CustomMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop without end instead of stopping after a few
        // passes.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs its marquee only while focused, so always reporting focus keeps the text
     * moving.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
