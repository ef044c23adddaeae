/* Stand-in for Tencent LiteAV's TXCloudVideoView (not served by any registry): a plain FrameLayout holding one (blank) render child of type e. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
        addRenderChild(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addRenderChild(context);
    }

    private void addRenderChild(Context context) {
        addView(new e(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onDestroy() {
    }
}
