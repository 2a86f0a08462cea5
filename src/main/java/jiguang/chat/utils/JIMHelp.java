/*
 * Wraps JMessageClient calls for setting up the SDK, logging in and out, updating the avatar and
 * nickname, and opening a chat screen. One shared instance is handed out by getInstance. init also
 * sets up SharePreferenceManager, which login and updateUserAvatar write to and toChat reads from.
 * After a successful login the avatar path and app key are cached, so toChat can pass that app key
 * on to ChatActivity. isLogin and toChat both treat a non-null JMessageClient.getMyInfo() as being
 * logged in.
 */
package jiguang.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;

import jiguang.chat.activity.ChatActivity;

/**
 * 激光初始化 登录 退出等
 */
public class JIMHelp {

    private static final String JCHAT_CONFIGS = "JChat_configs";

    private boolean once = true;

    private static JIMHelp instance;

    /**
     * Creates the instance lazily. The second null check inside the class lock stops a thread that
     * waited on the lock from building another instance.
     */
    public static JIMHelp getInstance() {
        if (instance == null) {
            synchronized (JIMHelp.class) {
                if (instance == null) {
                    instance = new JIMHelp();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 激光
     */
    public void init(Context context) {
        if (once) {
            Log.i("JMessage", "init() 初始化JPush");
            JMessageClient.setDebugMode(false);
            JMessageClient.init(context);
        }
        // Runs on every call, outside the once check, so the preferences store is named
        // JChat_configs before any cached value is read or written.
        SharePreferenceManager.init(context, JCHAT_CONFIGS);
    }

    /**
     * @param name     用户名称
     * @param password 用户密码
     */
    public void login(String name, String password) {
        JMessageClient.login(name, password, new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
                Log.i("JMessage", "" + responseMessage + "----" + responseCode);
                // Only responseCode 0 counts as success, and only then are the cached values
                // refreshed.
                if (responseCode == 0) {
                    UserInfo userInfo = JMessageClient.getMyInfo();
                    File avatarFile = userInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        // Clears the cached path when the account has no avatar file, so a path
                        // cached earlier does not remain.
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    // Cached here because toChat sends it as the targetAppKey extra.
                    String appKey = userInfo.getAppKey();
                    SharePreferenceManager.setCachedAppKey(appKey);
                    Log.i("JMessage", "==" + appKey);
                }
            }
        });
    }

    /**
     * 退出
     */
    public void loginOut() {
        JMessageClient.logout();
    }

    /**
     * 头像更新
     * @param avatarFile 本地图片
     */
    public void updateUserAvatar(final File avatarFile) {
        // Starts the upload through ThreadUtil instead of on the caller's thread. Unlike login, a
        // null avatar file after success leaves the old cached path in place.
        ThreadUtil.runInThread(new Runnable() {
            @Override
            public void run() {
                JMessageClient.updateUserAvatar(avatarFile, new BasicCallback() {
                    @Override
                    public void gotResult(final int status, final String desc) {
                        if (status == 0) {
                            UserInfo userInfo = JMessageClient.getMyInfo();
                            File mAvatarFile = userInfo.getAvatarFile();
                            if (mAvatarFile != null) {
                                SharePreferenceManager.setCachedAvatarPath(mAvatarFile.getAbsolutePath());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 昵称更新
     * @param nickName 更新的昵称
     */
    public void updateNickName(final String nickName) {
        // The nickname is set on the local UserInfo first, because updateMyInfo sends only the
        // nickname field of that object.
        final UserInfo userInfo = JMessageClient.getMyInfo();
        if (userInfo != null) {
            userInfo.setNickname(nickName);
        }
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, new BasicCallback() {
            @Override
            public void gotResult(final int status, final String desc) {

            }
        });
    }

    /**
     * @param toId 目标Id
     * @param title 跟目标聊天标题
     */
    public void toChat(Context context, String toId, String title) {
        if (JMessageClient.getMyInfo() == null) {
            ToastUtil.shortToast(context, "聊天登录失效，请重新登录");
            return;
        }
        Intent intent = new Intent();
        // Adds the uid prefix to the target id, so toId "42" becomes "uid42".
        intent.putExtra("targetId", "uid" + toId);
        intent.putExtra("targetAppKey", SharePreferenceManager.getCachedAppKey());
        intent.putExtra("conv_title", title);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }

    /**
     * 是否登录 激光
     */
    public boolean isLogin() {
        return JMessageClient.getMyInfo() != null;
    }
}
