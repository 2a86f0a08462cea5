/*
 * Holds business card details in data as a PersonShopCardInfo of string fields; WX and QQ keep
 * their upper-case field names.
 */
package com.norvavel.sxyx.bean;

/**
 * Description:我的名片
 */
public class PersonShopCardResponse extends BaseResponse{
	public PersonShopCardInfo data;
	
	public static class PersonShopCardInfo{
		public String logo_url;
		public String username;
		public String name;
		public String mobile;
		public String sex;
		public String WX;
		public String QQ;
		public String tel;
		public String email;
		public String address;
		public String opening_bank;
		public String opening_account;
		public String account_holder;
		public String signature;
	}
}
