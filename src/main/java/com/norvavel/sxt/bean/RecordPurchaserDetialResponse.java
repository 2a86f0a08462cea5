/*
 * Holds a purchaser filing record as a serializable bean: a numeric state code that
 * getCurrentState turns into a localized label, plus a nested DataBean of string fields.
 * getCurrentState reads only stateCode and the given Context, so it gives the same label whether
 * or not data has been set. The bean has no other logic.
 */
package com.norvavel.sxt.bean;

import android.content.Context;

import com.norvavel.sxt.R;

import java.io.Serializable;

/**
 * The overseas purchaser record: a state code (same labels as the merchant record) and its data.
 */
public class RecordPurchaserDetialResponse implements Serializable {

    /**
     * Any int is stored as given, with no range check here, so an out-of-range value only shows up
     * later as an empty label.
     */
    private int stateCode;

    /**
     * Null until setData is called, and getData then returns null, so a caller reading its fields
     * without a check would hit a NullPointerException.
     */
    private DataBean data;
    /**
     * Codes 0 to 3 map to resource strings, and any other code yields "". An unset stateCode is 0
     * and so shows the first label. mContext must not be null.
     */
    public String getCurrentState(Context mContext){
        // Starts empty so that the default branch can fall through and return it unchanged.
        String s="";
        // Example: stateCode 2 takes case 2 and returns the in-review string, while 7 or -1
        // matches no case and leaves s as "".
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
     * DataBean is held by a Serializable object, so it must implement Serializable too; otherwise
     * Java serialization of the outer bean would throw NotSerializableException once data is
     * non-null.
     */
    public static class DataBean implements Serializable {
        /**
         * Every field is a String, including the birth date and sex, so this class parses and
         * validates nothing and returns values exactly as they were set.
         */
        private String company_name;
        private String birth_date;
        private String nationality;
        private String cert_code;
        private String address;
        private String tel;
        private String social_account;
        private String email;
        private String sex;
        private String sc_code;
        private String purs_partnername;
        /**
         * The two picture fields have getters but no setters, so they stay null unless something
         * writes the fields directly.
         */
        private String passport_pic;
        private String cert_code_pic;

        public String getPassport_pic() {
            return passport_pic;
        }

        public String getCert_code_pic() {
            return cert_code_pic;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getBirth_date() {
            return birth_date;
        }

        public void setBirth_date(String birth_date) {
            this.birth_date = birth_date;
        }

        public String getNationality() {
            return nationality;
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public String getCert_code() {
            return cert_code;
        }

        public void setCert_code(String cert_code) {
            this.cert_code = cert_code;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getSocial_account() {
            return social_account;
        }

        public void setSocial_account(String social_account) {
            this.social_account = social_account;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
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
    }
}
