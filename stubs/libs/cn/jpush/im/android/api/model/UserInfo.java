// Stand-in for JMessage's UserInfo: the user name, app key, nickname and avatar of the local session's user.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    /**
     * There is only nickname here. JMessage's Field has more values.
     */
    public enum Field {
        nickname
    }

    private final String mUserName;
    private final String mAppKey;
    private String mNickname;
    private File mAvatarFile;

    public UserInfo(String userName, String appKey) {
        mUserName = userName;
        mAppKey = appKey;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public File getAvatarFile() {
        return mAvatarFile;
    }

    public void setAvatarFile(File avatarFile) {
        mAvatarFile = avatarFile;
    }
}
