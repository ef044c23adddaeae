/*
 * Stand-in for Tencent iLiveSDK's AVRootView (not served by any registry): a plain FrameLayout that
 * keeps ten video slots; nothing is drawn.
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    /** Told once the video slots exist, so their settings can be applied. */
    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private static final int SLOTS = 10;

    private final AVVideoView[] views = new AVVideoView[SLOTS];

    public AVRootView(Context context) {
        super(context);
        createSlots();
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createSlots();
    }

    private void createSlots() {
        for (int i = 0; i < SLOTS; i++) {
            views[i] = new AVVideoView();
        }
    }

    public void setAutoOrientation(boolean auto) {
    }

    public void bindIdAndView(int index, int srcType, String id) {
    }

    public void setGravity(int gravity) {
    }

    public void setSubMarginX(int margin) {
    }

    public void setSubMarginY(int margin) {
    }

    public void setSubPadding(int padding) {
    }

    public void setSubWidth(int width) {
    }

    public void setSubHeight(int height) {
    }

    /** The slots already exist: the listener is told later on the main looper, as the SDK tells it. */
    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSubViewCreated();
            }
        });
    }

    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < SLOTS ? views[index] : null;
    }

    public void swapVideoView(int first, int second) {
        AVVideoView view = views[first];
        views[first] = views[second];
        views[second] = view;
    }
}
