/*
 * Carries one company card record in data: bank account fields, address, phone numbers, email,
 * contact, business text and a logo URL, all as strings.
 */
package com.norvavel.sxyx.bean;

public class CompanyShopCardResponse extends BaseResponse {


    public CompanyShopCardInfo data;

    public static class CompanyShopCardInfo {

        public String opening_bank;
        public String opening_account;
        public String account_holder;
        public String adds;
        public String tel;
        public String business;
        public String company;
        public String contact;
        public String mobile;
        public String email;
        public String logo_url;
    }
}
