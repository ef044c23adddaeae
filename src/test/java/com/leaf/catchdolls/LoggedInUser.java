package com.leaf.catchdolls;

import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.model.UserData;
import com.leaf.catchdolls.model.UserInfo;

/** Saves the stand-in server's player 10001 as the logged-in user, as a login does. */
public final class LoggedInUser {

    public static void save(String nickname, String headimgurl) {
        UserData d = new UserData();
        d.userInfo = new UserInfo();
        d.userInfo.id = 10001;
        d.userInfo.nickname = nickname;
        d.userInfo.headimgurl = headimgurl;
        d.token = "t";
        AppCookie.saveUserInfo(d);
    }
}
