/*
 * Handles JPush broadcasts by action: each is logged, custom messages and received notifications
 * are turned into a MsgInfo sent as a local "action_key_msg" broadcast, and an opened notification
 * starts TestActivity with the push extras. Any exception, including one from a null extras
 * bundle, is swallowed by the outer catch, so handling errors do not escape onReceive.
 */
package com.leaf.catchdolls.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.leaf.catchdolls.model.MsgInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration id is only logged, not kept.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // The notification id is only logged; the notification is then handled exactly
                // like a custom message.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                Intent i = new Intent(context, TestActivity.class);
                i.putExtras(bundle);
                // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
                // brings back an existing TestActivity by finishing the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                // Rich-push callbacks get no handling beyond the log line.
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing flag reads as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    /**
     * 将推送内容转为 MsgInfo 并发送本地广播
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        // Keys absent from the bundle give null fields rather than failing.
        String msg = bundle.getString("cn.jpush.android.ALERT");
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String id = bundle.getString("cn.jpush.android.MSG_ID");
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.content = msg;
        msgInfo.title = title;
        msgInfo.id = id;
        // A missing extra is read as an empty object; it, a malformed extra or no "type" key
        // leaves type at its default and the broadcast is still sent.
        try {
            JSONObject jsonObject = new JSONObject(extra != null ? extra : "{}");
            msgInfo.type = jsonObject.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("action_key_msg");
        // MsgInfo travels as an extra under "key_message", so it has to be Parcelable or
        // Serializable; only receivers registered with LocalBroadcastManager for "action_key_msg"
        // get it.
        intent.putExtra("key_message", msgInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
