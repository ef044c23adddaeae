package com.pridatra.wawajisdk.core.listener;

import android.os.Bundle;

/**
 * Player events of XHLivePlayer; playId is XHLivePlayer.CAMERA_MASTER or CAMERA_SLAVE.
 */
public interface XHLivePlayerListener {
    void onPlayEvent(int playId, int event, Bundle bundle);

    void onNetStatus(int playId, Bundle bundle);
}
