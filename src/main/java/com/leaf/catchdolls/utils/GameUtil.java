/*
 * Singleton, created on first getInstance through the holder class, that stores the remaining time
 * under "remain_time" in shared preferences; reads give -1 when nothing was stored.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;

public class GameUtil {

    private GameUtil() { }

    public static GameUtil getInstance() {
        return GameUtilLoader.INSTANCE;
    }

    public void storeRemainTime(Context context, int remainTime) {
        SharedPreferenceUtil.getInstance(context).putInt("remain_time", remainTime);
    }

    public int readRemainTime(Context context) {
        return SharedPreferenceUtil.getInstance(context).getInt("remain_time", -1);
    }

    private static class GameUtilLoader {
        private static final GameUtil INSTANCE = new GameUtil();
    }
}
