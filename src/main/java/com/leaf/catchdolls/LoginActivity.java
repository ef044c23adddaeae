/*
 * Signs the user in through WeChat using ShareSDK. Tapping the button shows loading, disables the
 * button and asks ShareSDK for the WeChat user, which answers through this activity's
 * PlatformActionListener methods. On completion the raw profile map is posted with device and
 * channel details to the login endpoint. The reply is stored in UserService and AppCookie, the
 * push alias is set and RESULT_OK is returned before the app configuration is fetched. When that
 * fetch settles the activity finishes, and it first opens MainActivity only if it is the root of
 * its task.
 */
package com.leaf.catchdolls;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.ConfigBean;
import com.leaf.catchdolls.model.UserData;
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

/**
 * 用户登录认证
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_login);
        // ButterKnife.bind must follow setContentView so that btnWx and the click handler are
        // found in the inflated layout.
        ButterKnife.bind(this);

    }

    @Override
    public void initView() {

    }

    @BindView(R.id.btn_wx)
    Button btnWx;

    /**
     * The button is disabled right after authorisation starts, then re-enabled by onError,
     * onCancel or the login request's onFinished, which keeps repeated taps from starting parallel
     * logins.
     */
    @OnClick({R.id.btn_wx})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wx:
                startLoading();
                wxAuthorize();
                btnWx.setEnabled(false);
                return;
        }
    }

    private void wxAuthorize() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        // The outcome arrives in one of the three listener callbacks below.
        wechat.showUser(null);
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The map holds the WeChat profile fields ShareSDK returned, passed on unchanged.
        login(hashMap);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        btnWx.setEnabled(true);
        stopLoading();
        showToast("很抱歉,授权失败,请重新再试");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancelling shows no message, unlike onError.
        stopLoading();
        btnWx.setEnabled(true);
    }

    private void login(final HashMap<String, Object> data){
        // 授权返回的原始值直接上传
        final Map params = new HashMap<>();
        params.put("openid", data.get("openid"));
        params.put("unionid", data.get("unionid"));
        params.put("nickname", data.get("nickname"));
        params.put("sex", data.get("sex"));
        params.put("language", data.get("language"));
        params.put("city", data.get("city"));
        params.put("province", data.get("province"));
        params.put("country", data.get("country"));
        params.put("headimgurl", data.get("headimgurl"));
        params.put("uuid", DeviceUuidFactory.getDeviceUUID(this));
        params.put("platcode", "wx");
        String userSystem = "Android " + Build.VERSION.SDK_INT;
        params.put("platform", userSystem);
        params.put("platinfo", Build.MODEL);
        String channel = ChannelReaderUtil.getChannel(getApplicationContext());
        // Falls back to a fixed default channel code when none is packaged, the same as in
        // LauncherActivity.
        if (TextUtils.isEmpty(channel)){
            channel = "30001";
        }

        params.put("channel", channel);

        RequestParams requestParams = SignUtil.getRealParams(Constant.LOGIN_URL, params);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserData userData = GsonUtils.fromJson(result, UserData.class);
                // Unlike LauncherActivity, errcode is not checked here; only a missing reply or a
                // missing userInfo counts as failure. The early return still lets onFinished
                // re-enable the button.
                if (userData == null || userData.userInfo == null) {
                    showToast("登陆失败,请退出重试");
                    return;
                }
                // country and language come from the WeChat map and are cast to String, so a
                // non-String value would throw here.
                userData.userInfo.country = (String)data.get("country");
                userData.userInfo.language = (String)data.get("language");
                UserService.getInstance().setUserData(userData);
                AppCookie.saveUserInfo(userData);

                JPushInterface.setAlias(MyApp.getInstance(), 1, String.valueOf(userData.userInfo.id));

                // RESULT_OK tells an activity that opened this one for a result that login
                // succeeded, although this activity finishes only after the config request.
                setResult(RESULT_OK);

                getAppConfig();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                showToast(cex.getMessage());
            }

            @Override
            public void onFinished() {
                // Runs after every outcome of the login request, so loading stops and the button
                // comes back whichever callback fired.
                stopLoading();
                btnWx.setEnabled(true);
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
                        // When LauncherActivity started this screen and finished itself, this
                        // activity is the task root and must open MainActivity. When another
                        // screen opened it, finishing simply returns to that screen.
                        if (isTaskRoot()){
                            goActivity(MainActivity.class);
                        }

                        finish();
                    }
                });
    }
}
