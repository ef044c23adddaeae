/*
 * Holds the users in a room, the current player's id and the room status.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;
import java.util.List;

public class RoomUserInfo implements Serializable{

    public String roomid;
    public int playuserid;
    public String gameid;
    public int status;
    public List<UsersBean> users;

    /**
     * Each user in the room has an id, name, image and time.
     */
    public static class UsersBean implements Serializable {

        public String img;
        public int time;
        public String name;
        public int id;
    }
}
