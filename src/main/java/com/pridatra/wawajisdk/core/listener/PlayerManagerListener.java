package com.pridatra.wawajisdk.core.listener;

import org.json.JSONObject;

/**
 * Server pushes and request replies of the claw machine, as PlayerManager decodes them.
 */
public interface PlayerManagerListener {
    void roomReady(JSONObject params);

    void roomError(int code, String msg);

    void insertCoinResult(boolean success, JSONObject data, int errcode, String errmsg);

    /** success is true when the prize was caught; gameId is the game session id. */
    void receiveGameResult(boolean success, int gameId);

    void gameReconnect(JSONObject params);

    void websocketClosed();

    void startQueueResult(boolean success, int errcode, String errmsg);

    void cancelQueueResult(boolean success, int errcode, String errmsg);

    void roomQueueStatus(int count, int position);

    void gameReady(int timeout);

    void roomQueueKickOff();
}
