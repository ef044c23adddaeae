/*
 * Stores the Application in a static field for getInstance, which returns null until onCreate
 * runs, and then initializes xUtils and JPush with it.
 */
package com.leaf.catchdolls;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import org.xutils.x;

/**
 * 应用入口: 初始化xUtils与推送
 */
public class MyApp extends Application {

    private static MyApp sInstance;

    public static MyApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        x.Ext.init(this);
        JPushInterface.init(this);
    }
}
