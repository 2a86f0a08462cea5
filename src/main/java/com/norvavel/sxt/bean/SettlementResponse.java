/*
 * A serializable record of one settlement in which every field is a string, so amounts, rate and
 * dates are stored and returned exactly as received, with no parsing. Besides the plain getters
 * and setters, getBank_account_no_end derives a shortened view of the account number from the same
 * field and leaves the full value untouched.
 */
package com.norvavel.sxt.bean;

import java.io.Serializable;

public class SettlementResponse implements Serializable {
    private String coin_name;
    private String bank_name;
    /**
     * The full account number. getBank_account_no returns it whole, while getBank_account_no_end
     * derives its tail from it.
     */
    private String bank_account_no;
    /**
     * settle_amount and rmb_amount are separate strings; nothing here converts one into the other
     * using rate.
     */
    private String settle_amount;
    private String rate;
    private String id;
    private String coin_code;
    private String code;
    private String coop_name;
    private String rmb_amount;
    private String craete_time;
    private String settle_date;
    private String time;

    public String getCoin_name() {
        return coin_name;
    }

    public void setCoin_name(String coin_name) {
        this.coin_name = coin_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    /**
     * Returns the last four characters when the account is longer than four. For example,
     * "12345678" has length 8, so substring(4, 8) gives "5678". A value of four or fewer
     * characters, such as "123", comes back unchanged.
     */
    public String getBank_account_no_end(){
        if(bank_account_no!=null){
            return bank_account_no.length()>4?bank_account_no.substring(bank_account_no.length()-4,bank_account_no.length()):bank_account_no;
        }
        // Reached only when bank_account_no is null, so null is returned rather than an empty
        // string.
        return bank_account_no;
    }

    public void setBank_account_no(String bank_account_no) {
        this.bank_account_no = bank_account_no;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSettle_amount() {
        return settle_amount;
    }

    public void setSettle_amount(String settle_amount) {
        this.settle_amount = settle_amount;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCoop_name() {
        return coop_name;
    }

    public void setCoop_name(String coop_name) {
        this.coop_name = coop_name;
    }

    public String getRmb_amount() {
        return rmb_amount;
    }

    public void setRmb_amount(String rmb_amount) {
        this.rmb_amount = rmb_amount;
    }

    public String getCraete_time() {
        return craete_time;
    }

    public void setCraete_time(String craete_time) {
        this.craete_time = craete_time;
    }

    public String getSettle_date() {
        return settle_date;
    }

    public void setSettle_date(String settle_date) {
        this.settle_date = settle_date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
