/*
 * Holds the parsed address-list reply. code and msg have no accessors, so callers reach only data,
 * and each of its entries carries one address string.
 */
package com.norvavel.kdb.bean;

import java.util.List;

/**
 * Whole body of the customer's delivery address list.
 */
public class AdressListBean {
    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String address;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
