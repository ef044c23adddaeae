package com.leaf.catchdolls.websocket;

import com.leaf.catchdolls.event.RoomReceiveTextEvent;

/**
 * The room socket of a real claw machine: each text frame it receives is posted as a
 * RoomReceiveTextEvent (on the socket's thread). It sends plain JSON: the game's start and end and
 * an award won. Calls before init or after disconnect do nothing.
 */
public class WsRoomManager extends WsPlayManager {
    private static WsRoomManager instance;

    public static synchronized WsRoomManager getInstance() {
        if (instance == null) {
            instance = new WsRoomManager();
        }
        return instance;
    }

    @Override
    protected Object toEvent(String text) {
        return new RoomReceiveTextEvent(text);
    }
}
