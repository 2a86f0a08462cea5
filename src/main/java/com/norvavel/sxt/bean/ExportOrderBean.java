/*
 * Holds a decoded order-list response: a numeric code, a message and a list of order rows. Each
 * row has an id, a completion code, an order type and a local checked flag. There are only plain
 * getters and setters, so unset fields keep Java's defaults of 0, null and false.
 */
package com.norvavel.sxt.bean;

import java.util.List;

/**
 * Whole body of the order list used when applying for a receipt.
 */
public class ExportOrderBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String complete_code;
        private String order_type;
        /**
         * Starts false on every new row and changes only through setCheck; the other fields never
         * touch it.
         */
        private boolean check;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getComplete_code() {
            return complete_code;
        }

        public void setComplete_code(String complete_code) {
            this.complete_code = complete_code;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
