/*
 * A dialog holding only a spinning ProgressBar; it cannot be cancelled with back, so the caller
 * must dismiss it.
 */
package com.leaf.catchdolls.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class CustomerProgressDialog extends Dialog {

    public CustomerProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
