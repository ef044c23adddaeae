/* Stand-in for Tencent iLiveSDK's BaseVideoView (not served by any registry): a video slot's render settings, accepted and unused; nothing is rendered. */
package com.tencent.ilivesdk.view;

public class BaseVideoView {

    public enum BaseRenderMode { SCALE_TO_FIT, BLACK_TO_FILL }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
    }

    public void setSameDirectionRenderMode(BaseRenderMode mode) {
    }
}
