package com.pridatra.wawajisdk.core.listener;

/**
 * Outcome of an XHLiveManager call (login, logout, join, quit, role change).
 */
public interface XHLiveListener {
    void onSuccess();

    void onError(String module, int errCode, String errMsg);
}
