/*
 * Splash screen that decides where the app opens. If AppCookie holds a saved user, it waits one
 * second and then logs in again with that user's stored WeChat profile, device UUID, platform and
 * channel; otherwise it sends the user straight to LoginActivity. A successful login refreshes
 * UserService and AppCookie, binds the push alias to the user id, then fetches the app
 * configuration, after which MainActivity opens whatever that fetch returned. Any login failure,
 * error or cancellation ends at LoginActivity instead. Every branch finishes this activity.
 */
package com.leaf.catchdolls;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.ConfigBean;
import com.leaf.catchdolls.model.UserData;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.AndroidUtil;
import com.leaf.catchdolls.utils.DeviceUuidFactory;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;
import com.leon.channel.helper.ChannelReaderUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LauncherActivity extends BaseActivity {

    public static final String TAG = LauncherActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Only the presence of saved data is checked here; the server's reply in login decides
        // whether the session is accepted.
        final UserData user = AppCookie.getUserInfo();
        if (user != null) {
            // A Handler created on the UI thread posts back to it, so login runs on that thread
            // after about 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    login(user.userInfo);
                }
            }, 1000);
        } else {
            goActivity(LoginActivity.class);
            finish();
        }

    }

    @Override
    public void initView() {

    }

    private void login(final UserInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", info.openid);
        params.put("unionid", info.unionid);
        params.put("nickname", info.nickname);
        params.put("sex", info.gender);
        // language and country are cast to String, so the stored values must be Strings or null,
        // or a ClassCastException is thrown here.
        params.put("language", (String) info.language);
        params.put("city", info.city);
        params.put("province", info.province);
        params.put("country", (String) info.country);
        params.put("headimgurl", info.headimgurl);
        params.put("uuid", DeviceUuidFactory.getDeviceUUID(this));
        params.put("platcode", "wx");
        String userSystem = "Android " + Build.VERSION.SDK_INT;
        params.put("platform", userSystem);
        params.put("platinfo", Build.MODEL);
        // ChannelReaderUtil reads the channel packaged with the installed app; when it is null or
        // empty, a fixed default code is sent instead.
        String channel = ChannelReaderUtil.getChannel(getApplicationContext());
        if (TextUtils.isEmpty(channel)){
            channel = "30001";
        }

        params.put("channel", channel);

        RequestParams requestParams = SignUtil.getRealParams(Constant.LOGIN_URL, params);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserData data = GsonUtils.fromJson(result, UserData.class);

                // A null parse result or any non-zero errcode counts as failure and sends the user
                // to LoginActivity.
                if (data != null && data.errcode == 0) {
                    // The reply's country and language are replaced with the saved profile's
                    // values, so they carry over unchanged across re-logins.
                    data.userInfo.country = info.country;
                    data.userInfo.language = info.language;

                    // Sets the in-memory user first, then persists the same object through
                    // AppCookie so the next launch finds it.
                    UserService.getInstance().setUserData(data);

                    AppCookie.saveUserInfo(data);

                    // Sequence number 1 is passed to JPush, and the alias is the numeric user id
                    // as a string; for example, id 42 becomes "42".
                    JPushInterface.setAlias(MyApp.getInstance(), 1, String.valueOf(data.userInfo.id));

                    // Opening MainActivity is left to getAppConfig's onFinished.
                    getAppConfig();
                } else {
                    showToast("登陆失败,请退出重试");
                    goActivity(LoginActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations take the same path as a rejected login: a toast, then
                // LoginActivity.
                showToast(ex.getMessage());
                goActivity(LoginActivity.class);
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                showToast(cex.getMessage());
                goActivity(LoginActivity.class);
                finish();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void getAppConfig() {
        Map<String, String> map = new HashMap<>();
        String appRelVersion = "a" + "-" + AndroidUtil.getVersionName(this);
        map.put("v", appRelVersion);
        RequestParams requestParams = SignUtil.getRealParams(Constant.APP_CONFIG_URL, map);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(TAG, result);
                        ConfigBean config = GsonUtils.fromJson(result, ConfigBean.class);
                        AppCookie.saveConfig(config);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success, error or cancellation alike, so
                        // MainActivity opens even when the config could not be fetched.
                        goActivity(MainActivity.class);
                        finish();
                    }
                });
    }

}
