package com.leaf.catchdolls.websocket;

import com.leaf.catchdolls.event.GameReceiveTextEvent;

/**
 * The socket of a Cocos2d-x game room (doll, balloon): each text frame it receives is posted as a
 * GameReceiveTextEvent (on the socket's thread). It sends plain JSON: the game's start and end and
 * an award won. Calls before init or after disconnect do nothing.
 */
public class WsGameManager extends WsPlayManager {
    private static WsGameManager instance;

    public static synchronized WsGameManager getInstance() {
        if (instance == null) {
            instance = new WsGameManager();
        }
        return instance;
    }

    @Override
    protected Object toEvent(String text) {
        return new GameReceiveTextEvent(text);
    }
}
