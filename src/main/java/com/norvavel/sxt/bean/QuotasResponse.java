/*
 * A serializable holder for an int code and three quota values kept as strings. No number parsing
 * or validation happens here. The code defaults to 0 and each quota string stays null until it is
 * set.
 */
package com.norvavel.sxt.bean;

import java.io.Serializable;

public class QuotasResponse implements Serializable {
    private int code;
    /**
     * Quotas are held as text, so callers must parse them before doing any arithmetic or
     * comparison.
     */
    private String quota;
    private String jh_quota;
    private String my_quota;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getJh_quota() {
        return jh_quota;
    }

    public void setJh_quota(String jh_quota) {
        this.jh_quota = jh_quota;
    }

    public String getMy_quota() {
        return my_quota;
    }

    public void setMy_quota(String my_quota) {
        this.my_quota = my_quota;
    }
}
