/*
 * Describes a card that can be chosen for settlement, pairing bank identity and account number
 * with a currency code, currency name and balance. It implements Serializable, so a whole instance
 * can travel in an Intent extra or a Bundle. Every field is a String, so nothing more is needed
 * for it to serialize.
 */
package com.norvavel.sxt.bean;

import java.io.Serializable;

/**
 * A card to settle onto, with its currency and balance.
 */
public class SXTBankSelCardResponse implements Serializable {
    private String bankId;
    private String bankName;
    private String bankAccountNo;
    private String coinCode;
    private String coinName;
    /**
     * The balance is kept as text exactly as received and is never parsed here; parse it before
     * any arithmetic.
     */
    private String money;
    private String logo_pic;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getCoinCode() {
        return coinCode;
    }

    public void setCoinCode(String coinCode) {
        this.coinCode = coinCode;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLogo_pic() {
        return logo_pic;
    }

    public void setLogo_pic(String logo_pic) {
        this.logo_pic = logo_pic;
    }
}
