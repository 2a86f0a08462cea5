/*
 * Defines a login reply whose data is a user record holding identity, account type, login and
 * status codes and several tokens, plus a nested reply type for a cloud messaging token.
 * UserInfo.setUserInfo overwrites one record with another's values field by field.
 */
package com.norvavel.sxyx.bean;

public class LoginResponse extends BaseResponse {

    public UserInfo data;

    public static class UserInfo {
        public String username;
        public String userphone;
        public String userphonecode;
        public String userid;
        public String ucenterid;

        public String tid;
        public int usertype;          //用户类型（0|1;0:采购商，1;供应商）
        public int lastlogintype;    //上次登录类型（1|2|3{手机|邮箱|手机验证码}）
        public int identity;         //用户身份（0|1;0：读者，1：编辑

        public int state;            //用户状态（0|1{启用|停用}）
        public String userCenterToken;//用户中心token
        public String sxyxUserToken;//用户token
        public String userheadPictureurl;//头像
        public String rongyunToken;//融云token
        public int isdown;
        public String wx_openid;
        public String qq_openid;

        public String authorizeStr;//用户是否填写trim信息
        public String remindDomian;//用户是否已获得展示"选择感兴趣的领域"权限

        public String token;

        /**
         * Copies all twenty fields from userInfo into this record, so the String fields end up
         * shared between both records. A null argument throws NullPointerException on the first
         * read. A field added to UserInfo also needs a line here, or it keeps its old value after
         * the copy.
         */
        public void setUserInfo(UserInfo userInfo) {
            this.username = userInfo.username;
            this.userphone = userInfo.userphone;
            this.userphonecode = userInfo.userphonecode;
            this.userid = userInfo.userid;
            this.ucenterid = userInfo.ucenterid;

            this.tid = userInfo.tid;
            this.usertype = userInfo.usertype;
            this.lastlogintype = userInfo.lastlogintype;
            this.identity = userInfo.identity;

            this.state = userInfo.state;
            this.userCenterToken = userInfo.userCenterToken;
            this.sxyxUserToken = userInfo.sxyxUserToken;
            this.userheadPictureurl = userInfo.userheadPictureurl;
            this.rongyunToken = userInfo.rongyunToken;

            this.isdown = userInfo.isdown;
            this.wx_openid = userInfo.wx_openid;
            this.qq_openid = userInfo.qq_openid;
            this.authorizeStr = userInfo.authorizeStr;
            this.remindDomian = userInfo.remindDomian;
            this.token = userInfo.token;
        }
    }

    /**
     * Does not extend BaseResponse, so it carries only the token payload and no status fields.
     */
    public class RongCloudTokenResponse {
        public RongCloudToken data;

        public class RongCloudToken {
            public String rongyunToken;
        }
    }
}
