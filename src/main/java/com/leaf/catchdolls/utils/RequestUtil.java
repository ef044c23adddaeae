/*
 * Holds requests shared by several screens. getMyCoin builds token-only parameters with SignUtil,
 * parses the reply with GsonUtils and posts a MyCoinEvent on the default EventBus.
 */
package com.leaf.catchdolls.utils;

import android.util.Log;

import com.leaf.catchdolls.Constant;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.event.MyCoinEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 多个界面共用的请求
 */
public class RequestUtil {
    private static final String TAG = "RequestUtil";

    /**
     * 获取用户权益(剩余时长和到期时间); 结果在主线程以MyCoinEvent发出
     */
    public static void getMyCoin() {
        RequestParams params = SignUtil.getRealRequestWithNoParams(Constant.USER_RIGHTS_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyCoinInfo info = GsonUtils.fromJson(result, MyCoinInfo.class);
                // Only a parsed reply with ret 0 is posted. An unparseable reply or a nonzero ret
                // is dropped silently, so subscribers hear nothing on failure.
                if (info != null && info.ret == 0) {
                    EventBus.getDefault().post(new MyCoinEvent(info));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request errors are only logged, and no event is posted.
                Log.e(TAG, "getMyCoin: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
