/*
 * Holds a user's profile as public strings: account and contact details, shop name, address, phone
 * and fax, android and ios ids, avatar, timestamps, social handles, store id and QR code.
 */
package com.norvavel.kdb.bean;

public class KDBPersonInfo {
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
    public String store_id;
    public String qrcode;
}
