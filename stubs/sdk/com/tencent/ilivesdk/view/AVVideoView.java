/* Stand-in for Tencent iLiveSDK's AVVideoView (not served by any registry): one video slot of an AVRootView; nothing is rendered. */
package com.tencent.ilivesdk.view;

public class AVVideoView extends BaseVideoView {

    public void setRotate(boolean rotate) {
    }

    public void setRotation(int rotation) {
    }
}
