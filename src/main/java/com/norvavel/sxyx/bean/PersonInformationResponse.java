/*
 * Holds the user's personal profile in data as a Serializable PersonInformation, so it can be
 * written with Java serialization.
 */
package com.norvavel.sxyx.bean;

import java.io.Serializable;

/**
 * Description:我的个人信息
 */
public class PersonInformationResponse extends BaseResponse{
	public PersonInformation data;
	
	/**
	 * Every field is a String, so no other type needs to be Serializable for this object to
	 * serialize.
	 */
	public static class PersonInformation implements Serializable{
		public String user_id;
		public String user_name;
		public String user_phone;
		public String login_name;
		public String user_headPicture_url;
		public String introduction;
		public String position;
		public String bankname;
		public String accountname;
		public String binding;
		public String cardnumber;
		
	}
}
