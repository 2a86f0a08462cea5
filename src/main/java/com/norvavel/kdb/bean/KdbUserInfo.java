/*
 * Holds a token string. The nested KdbUser type carries the same set of profile fields as
 * KDBPersonInfo.
 */
package com.norvavel.kdb.bean;

public class KdbUserInfo {

    public String token;
    /**
     * KdbUser is static, and no field of KdbUserInfo refers to it, so it is created and held apart
     * from the outer object.
     */
    public static class KdbUser {
        public String id;
        public String username;
        public String cover_id;

        public String telephone;
        public String email;
        public String shop_name;
        public String shop_address;

        public String shop_fixed_phone;
        public String shop_fax;
        public String android_id;
        public String ios_id;

        public String headimg;
        public String create_time;
        public String update_time;
        public String nickname;

        public String wechat;
        public String qq;
        public String qrcode;
        public String store_id;
    }

}
