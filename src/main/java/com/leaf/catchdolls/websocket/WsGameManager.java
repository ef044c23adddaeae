package com.leaf.catchdolls.websocket;

import android.content.Context;

import com.google.gson.Gson;
import com.leaf.catchdolls.event.GameReceiveTextEvent;
import com.leaf.catchdolls.model.AwardInfo;

/**
 * The socket of a Cocos2d-x game room (doll, balloon): each text frame it receives is posted as a
 * GameReceiveTextEvent (on the socket's thread). It sends plain JSON: the game's start and end and
 * an award won. Calls before init or after disconnect do nothing.
 */
public class WsGameManager extends WsManager {
    private static WsGameManager instance;

    public static synchronized WsGameManager getInstance() {
        if (instance == null) {
            instance = new WsGameManager();
        }
        return instance;
    }

    /**
     * Opens the socket to url, closing one opened before; channel names the game in the log.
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

    @Override
    protected Object toEvent(String text) {
        return new GameReceiveTextEvent(text);
    }
}
