/*
 * Handles JPush broadcast intents by their action string. It logs registration IDs, connection
 * changes and rich-push callbacks, and passes custom messages to processMessage. When a
 * notification arrives it posts refresh events on the default EventBus, and when a notification is
 * tapped it opens the main screen or the login screen depending on stored credentials. After every
 * action, handled or not, it logs the whole extras bundle through printBundle. All of this runs
 * inside one try block, so any exception is printed and ends handling for that broadcast.
 */
package com.norvavel.sxyx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.EventCenter;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExtras can return null; the first bundle read then throws, the catch below
            // swallows it, and the closing bundle log is skipped.
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.e(TAG, "RegistrationId: " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                Log.e(TAG, "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.e(TAG, "接收到推送下来的通知 ID: " + notifactionId);
                //刷新状态
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_RECEIVE_PUSH_MESSAGE));
                EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
                Log.e(TAG,"用户点击打开了通知");
                // The user counts as signed in when both account and password are stored, or when
                // either a QQ or a WeChat openid is stored; otherwise the login screen opens.
                if ((!BaseActivity.isEmpty(Preferences.getUserAccount()) && !BaseActivity.isEmpty(Preferences.getPasswd()))
                        || !BaseActivity.isEmpty(Preferences.getQQopenid())
                        || !BaseActivity.isEmpty(Preferences.getWechatOpenid())){
                    Intent intent1 = new Intent(context, MainActivity.class);
                    // MainActivity receives select=2 from this extra.
                    intent1.putExtra("select", 2);
                    // NEW_TASK is required because a receiver's context is not an Activity;
                    // CLEAR_TOP reuses an existing instance and removes the activities above it.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent1);
                }else {
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent1);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
                Log.e(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.e(TAG, action + " connected state change to " + connected);
            } else {
                Log.e(TAG, "Unhandled intent " + action);
            }
            // This is reached for every action, including the unhandled branch, but only if
            // nothing above threw.
            Log.e(TAG, "onReceive() action: " + action + printBundle(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one "\nkey:…, value:…" line per bundle key. The two non-string keys are read with
     * their typed getters, because getString returns null for a value of another type. The EXTRA
     * value is expanded into one line per JSON field.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                String myMessage = bundle.getString("cn.jpush.android.EXTRA");
                // A null or empty EXTRA adds no line and is only logged.
                if (myMessage == null || myMessage.length() == 0) {
                    Log.e(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(myMessage);
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For example, EXTRA {"a":"1","b":"2"} adds "key:cn.jpush.android.EXTRA,
                        // value: [a - 1]" and then "[b - 2]", in the iterator's order.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "extra: " + myMessage);
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processMessage(Context context, Bundle bundle) {

    }
}
