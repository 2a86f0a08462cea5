/*
 * Carries one row of the receipt order list as four strings: id, completion code, contract and
 * creation time. The accessors are plain, with no parsing, so create_time stays text and any field
 * may be null.
 */
package com.norvavel.sxt.bean;

/**
 * One row of the receipt order list.
 */
public class ReceiptListBean {
    private String id;
    private String complete_code;
    private String contract;
    private String create_time;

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

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
