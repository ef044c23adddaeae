/*
 * Holds a login response: an error code, the new-user gold bonus, a token and the user info.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class UserData implements Serializable{

    public int errcode;
    public int giveNewUserGold;
    public String token;
    public UserInfo userInfo;

}
