package com.leaf.catchdolls.websocket;

import android.content.Context;

import com.google.gson.Gson;
import com.leaf.catchdolls.model.AwardInfo;

/**
 * The socket of a room where a game is played: it sends plain JSON, the game's start and end and
 * an award won.
 */
abstract class WsPlayManager extends WsManager {

    /**
     * Opens the socket to url, closing one opened before; channel names the room in the log.
     */
    public void init(String url, String channel, Context context) {
        open(url, channel);
    }

    public void startGame() {
        send("{\"method\":\"start_game\"}");
    }

    public void endGame() {
        send("{\"method\":\"end_game\"}");
    }

    public void sendMessage(AwardInfo awardInfo) {
        send(new Gson().toJson(awardInfo));
    }
}
