package com.pridatra.wawajisdk.core.listener;

/**
 * Result of PlayerManager.connect: the websocket opened, or it failed.
 */
public interface PlayerConnectionListener {
    void onSuccess();

    void onFailure(Throwable e);
}
