package com.norvavel.baselibrary.bean;

/**
 * WeChat pay order returned by the server, passed on to the WeChat PayReq.
 */
public class WechatPayInfo {
    /**
     * There are getters only, and the fields keep the server's snake_case names, so a
     * field-name-based JSON mapper fills them as sent.
     */
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
