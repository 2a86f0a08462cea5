package com.norvavel.sxt.bean;

/**
 * One entry of a type list popup: the text shown.
 */
public class OrderTypesBean {
    private String msg;

    public OrderTypesBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
