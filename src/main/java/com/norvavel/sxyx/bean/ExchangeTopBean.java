/*
 * Reply of the real-time exchange rate call, carrying its own code and message instead of
 * extending BaseResponse. Each entry has a name, price, change rate, change amount, code and time.
 * Price and change rate come as strings and the change amount as a double. The home feed requests
 * it with type 0.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 实时汇率（REALTIMEEXCHANGERATE，type 0 顶部模块，1 列表）
 */
public class ExchangeTopBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String price;
        private String change_rate;
        private double change_amount;
        private String code;
        private String time;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getChange_rate() {
            return change_rate;
        }

        public double getChange_amount() {
            return change_amount;
        }

        public String getCode() {
            return code;
        }

        public String getTime() {
            return time;
        }
    }
}
