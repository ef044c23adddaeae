/*
 * Placeholder frame that shows the view_error string in black, centered; with only a Context
 * constructor it can be built in code but not inflated from XML.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.leaf.catchdolls.R;

/**
 * 加载出错时显示的视图
 */
public class ErrorView extends FrameLayout {

    public ErrorView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.view_error);
        text.setTextColor(getResources().getColor(R.color.common_colorBlack));
        // WRAP_CONTENT with CENTER gravity keeps the text at its own size in the middle of the
        // frame.
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
