package com.norvavel.sxt.bean;

/**
 * One order type choice: msg is shown, code is sent.
 */
public class OrderTypesBean {
    public OrderTypesBean() {
    }

    /**
     * Sets only the shown text. code stays null until setCode is called.
     */
    public OrderTypesBean(String msg) {
        this.msg = msg;
    }

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
