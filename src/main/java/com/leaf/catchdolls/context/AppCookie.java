/*
 * Stores the user record and config under fixed preference keys through PreferenceUtil and reads
 * them back as typed objects; isInReview derives a flag from whatever config is stored.
 */
package com.leaf.catchdolls.context;

import com.leaf.catchdolls.model.ConfigBean;
import com.leaf.catchdolls.model.UserData;
import com.leaf.catchdolls.utils.PreferenceUtil;

public class AppCookie {

    // 保存用户信息
    public static void saveUserInfo(UserData data) {
        // The same key is read by getUserInfo, so the two must stay identical or saved data will
        // not be found.
        PreferenceUtil.set("app.leaf.userinfo", data);
    }

    // 获取用户信息
    public static UserData getUserInfo() {
        return PreferenceUtil.getObject("app.leaf.userinfo", UserData.class);
    }

    // 保存Config参数
    public static void saveConfig(ConfigBean data) {
        PreferenceUtil.set("app.leaf.config", data);
    }

    // 获取Config参数
    public static ConfigBean getConfig() {
        return PreferenceUtil.getObject("app.leaf.config", ConfigBean.class);
    }
    // 是否审核中
    public static boolean isInReview(){
        ConfigBean config = getConfig();
        // A null config yields false instead of a NullPointerException.
        if(config != null && config.isInReview){
            return true;
        }else{
            return false;
        }
    }
}
