/*
 * Carries a payment against an order: the order number, the order id and the amount paid, all
 * strings behind getters and setters with no checks.
 */
package com.norvavel.kdb.bean;

public class PayInfo {
    private String orderNo;
    private String payed;
    private String orderId;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayed() {
        return payed;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
