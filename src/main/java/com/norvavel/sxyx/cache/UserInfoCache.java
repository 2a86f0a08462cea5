package com.norvavel.sxyx.cache;

import com.norvavel.sxyx.bean.ClassifyAllResponse;
import com.norvavel.sxyx.bean.CustomServiceResponse;
import com.norvavel.sxyx.bean.LoginResponse;

import java.util.List;

/**
 * The signed-in user and lists loaded once per run, kept in memory. The saved copy is the
 * "userinfo" preference, written by the login screens.
 */
public class UserInfoCache {
    /**
     * Created eagerly. It lives as long as the process, and nothing here reads the saved
     * preference back.
     */
    private static final UserInfoCache instance = new UserInfoCache();
    /**
     * Starts as an empty user, so getUserInfo is non-null before login. Callers of setUserInfo
     * must pass non-null to keep that.
     */
    private LoginResponse.UserInfo userInfo = new LoginResponse.UserInfo();
    private List<ClassifyAllResponse.ClassifyInfo> classifyInfoList;
    private List<CustomServiceResponse.CustomServiceInfo> customServiceInfoList;

    public static UserInfoCache getInstance() {
        return instance;
    }

    /** Never null: an empty user when nobody is signed in. */
    public LoginResponse.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginResponse.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Null until setClassifyInfoList runs.
     */
    public List<ClassifyAllResponse.ClassifyInfo> getClassifyInfoList() {
        return classifyInfoList;
    }

    public void setClassifyInfoList(List<ClassifyAllResponse.ClassifyInfo> classifyInfoList) {
        this.classifyInfoList = classifyInfoList;
    }

    /**
     * Stored only; this class has no getter for it.
     */
    public void setCustomServiceInfo(List<CustomServiceResponse.CustomServiceInfo> customServiceInfoList) {
        this.customServiceInfoList = customServiceInfoList;
    }
}
