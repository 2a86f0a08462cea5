/*
 * Describes one bank card bound to the settlement account: bank, currency, holder and company
 * names, the account number, two image references and a state. Every field is a String passed
 * through unchanged, and the bean does no formatting or masking of the account number.
 */
package com.norvavel.sxt.bean;

/**
 * A bank card bound to the settlement account.
 */
public class SXTBankResponse {
    private String id;
    private String bank_name;
    private String currency_name;
    private String account_name;
    private String company_name;
    private String bank_account_no;
    /**
     * back_pic and logo_pic are stored exactly as given; the bean neither resolves nor loads them.
     */
    private String back_pic;
    private String logo_pic;
    /**
     * State is text, and nothing in this class gives its values a meaning.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    public void setBank_account_no(String bank_account_no) {
        this.bank_account_no = bank_account_no;
    }

    public String getBack_pic() {
        return back_pic;
    }

    public void setBack_pic(String back_pic) {
        this.back_pic = back_pic;
    }

    public String getLogo_pic() {
        return logo_pic;
    }

    public void setLogo_pic(String logo_pic) {
        this.logo_pic = logo_pic;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
