/* Stand-in for the obfuscated LiteAV class com.tencent.rtmp.ui.e (not served by any registry): the surface view a TXCloudVideoView holds as a child; nothing is drawn on it. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.View;

public class e extends View {

    public e(Context context) {
        super(context);
    }
}
