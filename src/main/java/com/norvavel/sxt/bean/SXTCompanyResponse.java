/*
 * A serializable pair of trade name and trade id strings with plain accessors. trade_id is
 * declared after its accessors, which Java permits, and both fields start as null.
 */
package com.norvavel.sxt.bean;

import java.io.Serializable;

public class SXTCompanyResponse implements Serializable {
    private String trade_name;

    public String getTrade_name() {
        return trade_name;
    }

    public void setTrade_name(String trade_name) {
        this.trade_name = trade_name;
    }

    public String getTrade_id() {
        return trade_id;
    }

    public void setTrade_id(String trade_id) {
        this.trade_id = trade_id;
    }

    private String trade_id;
}
