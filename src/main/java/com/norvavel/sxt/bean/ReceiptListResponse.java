/*
 * Holds one receipt application as the server returned it: identifiers, status, type, applicant
 * and bank names, creation time and the orders it covers. Every scalar is kept as a String, so
 * checks against the status and type codes listed on the class compare text, not numbers.
 */
package com.norvavel.sxt.bean;

import java.util.List;

/**
 * A receipt application: status "0" waiting, "1" in review, "2" passed; type "1" is the
 * nar account; order_data holds its orders.
 */
public class ReceiptListResponse {
    private String id;
    private String number;
    /**
     * Compare with string literals such as "2"; equals against an Integer is always false.
     */
    private String status;
    private String type;
    private String username;
    private String bank_name;
    private String create_time;
    /**
     * Null until set, so code walking the orders has to handle null as well as an empty list.
     */
    private List<ReceiptOrderDetaiBean> order_data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<ReceiptOrderDetaiBean> getOrder_data() {
        return order_data;
    }

    public void setOrder_data(List<ReceiptOrderDetaiBean> order_data) {
        this.order_data = order_data;
    }
}
