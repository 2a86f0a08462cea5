/*
 * Holds a balance record as two private strings, an account id and an amount, read and written
 * only through getters and setters.
 */
package com.norvavel.kdb.bean;

public class BalanceBean {
    private String  ucenterid;
    private String  money;

    public String getUcenterid() {
        return ucenterid;
    }

    public void setUcenterid(String ucenterid) {
        this.ucenterid = ucenterid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
