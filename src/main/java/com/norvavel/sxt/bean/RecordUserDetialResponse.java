/*
 * Carries a record-filing state code plus a nested block of company details for one user.
 * getCurrentState turns the int stateCode into a localized string through the caller's Context,
 * using a switch over 0 to 3 and an empty string for anything else. The nested DataBean holds the
 * company fields as plain strings with accessors. The exception is getType, which returns one of
 * two hard-coded Chinese labels instead of the stored value. Both classes are Serializable, and
 * data stays null until setData is called.
 */
package com.norvavel.sxt.bean;

import android.content.Context;

import com.norvavel.sxt.R;

import java.io.Serializable;

public class RecordUserDetialResponse implements Serializable {

    /**
     * Defaults to 0, which getCurrentState maps to its first resource, so a response without a
     * state set reads the same as state 0.
     */
    private int stateCode;

    /**
     * Null until setData is called; callers must check it before reading company fields.
     */
    private DataBean data;
    /**
     * Starts from an empty string and replaces it only for codes 0 to 3, so an unknown code such
     * as 4 returns the empty string instead of throwing.
     */
    public String getCurrentState(Context mContext){
        String s="";
        switch (stateCode){
            case 0:
                s= mContext.getString(R.string.sxt_no_record);
                break;
            case 1:
                s=mContext.getString(R.string.sxt_for_record);
                break;
            case 2:
                s=mContext.getString(R.string.sxt_in_review);
                break;
            case 3:
                s=mContext.getString(R.string.sxt_refuse);
                break;
            // An unmapped code leaves s empty and never touches mContext, so a null Context is
            // only a problem for codes 0 to 3.
            default:
                break;
        }
        return s;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * Company details for the record, all strings, so dates, capital and codes are kept exactly as
     * received and are not parsed or validated.
     */
    public static class DataBean implements Serializable {
        private String trade_name;
        private String trade_id;
        private String company_name;
        private String business_licence_num;
        private String cert_code;
        private String cert_capital;
        private String reg_date;
        private String faren_name;
        private String faren_code;
        private String tel;
        private String contact_phone;
        private String bank_name;
        private String bank_card;
        private String email;
        private String address;
        /**
         * These _pic fields are strings like the rest and are returned unchanged by their getters.
         */
        private String cert_code_pic;
        private String faren_code_pica;
        private String faren_code_picc;
        private String customs_code;
        /**
         * The raw type code. No method in this class returns it, because getType maps it to a
         * label.
         */
        private String type;
        private String create_time;
        private String sc_code;
        private String purs_partnerid;
        private String purs_partnername;

        public String getTrade_name() {
            return trade_name;
        }

        public void setTrade_name(String trade_name) {
            this.trade_name = trade_name;
        }

        public String getTrade_id() {
            return trade_id;
        }

        public void setTrade_id(String trade_id) {
            this.trade_id = trade_id;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getBusiness_licence_num() {
            return business_licence_num;
        }

        public void setBusiness_licence_num(String business_licence_num) {
            this.business_licence_num = business_licence_num;
        }

        public String getCert_code() {
            return cert_code;
        }

        public void setCert_code(String cert_code) {
            this.cert_code = cert_code;
        }

        public String getCert_capital() {
            return cert_capital;
        }

        public void setCert_capital(String cert_capital) {
            this.cert_capital = cert_capital;
        }

        public String getReg_date() {
            return reg_date;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public String getFaren_name() {
            return faren_name;
        }

        public void setFaren_name(String faren_name) {
            this.faren_name = faren_name;
        }

        public String getFaren_code() {
            return faren_code;
        }

        public void setFaren_code(String faren_code) {
            this.faren_code = faren_code;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public void setContact_phone(String contact_phone) {
            this.contact_phone = contact_phone;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public String getBank_card() {
            return bank_card;
        }

        public void setBank_card(String bank_card) {
            this.bank_card = bank_card;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCert_code_pic() {
            return cert_code_pic;
        }

        public void setCert_code_pic(String cert_code_pic) {
            this.cert_code_pic = cert_code_pic;
        }

        public String getFaren_code_pica() {
            return faren_code_pica;
        }

        public void setFaren_code_pica(String faren_code_pica) {
            this.faren_code_pica = faren_code_pica;
        }

        public String getFaren_code_picc() {
            return faren_code_picc;
        }

        public void setFaren_code_picc(String faren_code_picc) {
            this.faren_code_picc = faren_code_picc;
        }

        public String getCustoms_code() {
            return customs_code;
        }

        public void setCustoms_code(String customs_code) {
            this.customs_code = customs_code;
        }

        /**
         * Returns the first label only when type is the string "3". A null, empty or any other
         * value, for example "1", gets the second label.
         */
        public String getType() {
            // Calling equals on the literal means a null type does not throw and simply falls
            // through to the default label.
            if("3".equals(type)){
                return "境外个体采购商";
            }
            // These labels are hard-coded, unlike getCurrentState, which reads resources, so they
            // do not change with the device language.
            return "个体工商户";
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getSc_code() {
            return sc_code;
        }

        public void setSc_code(String sc_code) {
            this.sc_code = sc_code;
        }

        public String getPurs_partnername() {
            return purs_partnername;
        }

        public void setPurs_partnername(String purs_partnername) {
            this.purs_partnername = purs_partnername;
        }

        public String getPurs_partnerid() {
            return purs_partnerid;
        }

        public void setPurs_partnerid(String purs_partnerid) {
            this.purs_partnerid = purs_partnerid;
        }
    }
}
