// Stand-in for JMessage's JMessageClient: a local session. login keeps the user (app key from the
// manifest's JPUSH_APPKEY), logout ends it; the profile and avatar are updated in memory; messages stay
// in their conversations (there is no server: a message sent is kept, nothing arrives). Callbacks run on
// the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static final int ERROR = -1;
    private static String sAppKey;
    private static volatile UserInfo sMyInfo;

    private JMessageClient() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sAppKey = info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void login(String userName, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            result(callback, ERROR, "user name or password is empty");
            return;
        }
        // Any non-empty name and password log in here, with no server check as in JMessage.
        sMyInfo = new UserInfo(userName, sAppKey);
        result(callback, 0, "Success");
    }

    public static void logout() {
        sMyInfo = null;
    }

    public static UserInfo getMyInfo() {
        return sMyInfo;
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        UserInfo me = sMyInfo;
        if (me == null || info == null) {
            result(callback, ERROR, me == null ? "not logged in" : "no user info");
            return;
        }
        if (field == UserInfo.Field.nickname) {
            me.setNickname(info.getNickname());
        }
        result(callback, 0, "Success");
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        UserInfo me = sMyInfo;
        if (me == null || avatar == null || !avatar.isFile()) {
            result(callback, ERROR, me == null ? "not logged in" : "avatar file not found");
            return;
        }
        me.setAvatarFile(avatar);
        result(callback, 0, "Success");
    }

    /** The logged-in user's conversations, the newest first (empty when nobody is logged in). */
    public static List<Conversation> getConversationList() {
        return Conversation.listOf(sMyInfo);
    }

    public static void sendMessage(Message message) {
        // Nothing leaves the device. Only a message created by the logged-in user counts as sent.
        boolean sent = sMyInfo != null && message.getFromUser() == sMyInfo;
        result(message.getOnSendCompleteCallback(), sent ? 0 : ERROR, sent ? "Success" : "not logged in");
    }

    private static void result(final BasicCallback callback, final int code, final String message) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, message));
        }
    }
}
