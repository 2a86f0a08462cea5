/*
 * Holds verification details in data as a PersonVerifyInfo of string fields. These cover identity
 * card images, company address parts, bank account fields and a state string.
 */
package com.norvavel.sxyx.bean;

/**
 * Description:我的认证信息
 */
public class PersonVerifyResponse extends BaseResponse{
	public PersonVerifyInfo data;
	
	public static class PersonVerifyInfo{
		public String id;
		public String name;
		public String business_type;
		public String company_name;
		public String address_city;
		public String address_province;
		public String address_others;
		public String business_license_url;
		public String card_front;
		public String card_back;
		public String mobile;
		public String idCard;
		public String telephone;
		public String opening_account;
		public String opening_bank;
		public String email;
		public String QQ;
		public String account_holder;
		public String WX;
		/**
		 * state is kept as a String, not an int.
		 */
		public String state;
	}
}
