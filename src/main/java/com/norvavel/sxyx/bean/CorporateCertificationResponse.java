/*
 * Holds one enterprise certification record: company contacts, bank account, legal representative
 * and ID card image fields, a supply address split into province, city, region and other parts,
 * license and logo URLs, and supply_id.
 */
package com.norvavel.sxyx.bean;

public class CorporateCertificationResponse extends BaseResponse {


    public CorporateCertificationInfo data;

    public static class CorporateCertificationInfo {
        public String enterprise_name;
        public String enterprise_phone;
        public String contacts;
        public String enterprise_tel;
        /**
         * Every field is a string, including ID and phone numbers, and nothing here checks their
         * format.
         */
        public String corporation_idCard;
        public String opening_bank;
        public String opening_account;
        public String account_holder;
        public String enterprise_business_type;
        public String supply_address_others;
        public String supply_address_city;
        public String supply_address_province;
        public String supply_address_region;
        public String corporation_name;
        public String corporation_card_front;
        public String corporation_card_back;
        public String enterprise_business_license_url;
        public String enterprise_logo_url;
        public String supply_id;
    }
}
