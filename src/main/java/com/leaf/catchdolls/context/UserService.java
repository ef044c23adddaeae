/*
 * Holds the logged-in user's data in a lazily created singleton that caches the record in memory
 * and falls back to AppCookie's stored copy when the cache is empty. isLogin, getToken and
 * getUserInfo all go through that cache. exitLogin clears only the in-memory copy, so the next
 * getUserData reads AppCookie again.
 */
package com.leaf.catchdolls.context;

import com.leaf.catchdolls.model.UserData;
import com.leaf.catchdolls.model.UserInfo;

/**
 * 用户数据管理器
 */
public class UserService {

    private static final String TAG = "UserService";
    /**
     * volatile so that a value written by setUserData or exitLogin is seen by threads reading
     * without the lock.
     */
    private volatile UserData mUserData;
    private static UserService sInstance;
    public static UserService getInstance() {
        if (sInstance == null) {
            synchronized (UserService.class) {
                if (sInstance == null)
                    sInstance = new UserService();
            }
        }
        return sInstance;
    }
    private UserService() {
    }
    // 是否登录
    public boolean isLogin() {
        return getUserData() != null;
    }
    // 退出登录
    public void exitLogin() {
        // 清空内存数据
        this.mUserData = null;
    }
    // 设置用户信息
    public synchronized void setUserData(UserData data) {
        mUserData = data;
    }
    // 获取令牌
    public String getToken() {
        // Called for its side effect of loading the stored record into mUserData before the null
        // check.
        getUserData();

        if (mUserData != null) {
            return mUserData.token;
        }
        return null;
    }
    // 获取用户信息
    public UserInfo getUserInfo() {
        getUserData();
        if (mUserData != null) {
            return mUserData.userInfo;
        }
        return null;
    }
    // 获取用户登录信息
    public UserData getUserData() {
        if (mUserData == null) {
            // On a cache miss the record is read from preferences; if that read yields null,
            // mUserData stays null and every later call reads again.
            mUserData = AppCookie.getUserInfo();
        }
        return mUserData;
    }
}
