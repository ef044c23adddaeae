/*
 * Placeholder frame that shows the view_empty string in gray, centered in whatever space the frame
 * is given.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.leaf.catchdolls.R;

/**
 * 无数据时显示的视图
 */
public class EmptyView extends FrameLayout {

    public EmptyView(Context context) {
        // Delegates to the two-argument constructor, so the text view is added whether the view is
        // built in code or inflated.
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText(R.string.view_empty);
        text.setTextColor(getResources().getColor(R.color.common_colorGray));
        // WRAP_CONTENT with CENTER gravity keeps the text at its own size in the middle of the
        // frame.
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
