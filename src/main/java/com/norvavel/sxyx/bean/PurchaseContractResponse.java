/*
 * Holds one contract for the personal center: data pairs a list of ProductInfo line items with a
 * baseMess PurchaseContractInfo header. The header nests a User and a Harbour. All of these are
 * static nested classes of string fields and string lists.
 */
package com.norvavel.sxyx.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:个人中心合同响应
 */
public class PurchaseContractResponse extends BaseResponse {
	public PurchaseContractData data;

	public static class PurchaseContractData{
		/**
		 * Gson reads the JSON key tempProduct into temp_product.
		 */
		@SerializedName("tempProduct")
		public List<ProductInfo> temp_product;
		public PurchaseContractInfo baseMess;
	}

	public static class ProductInfo{
//		"id":"ID",
//		"img":"图片地址",
		public String id;
		/**
		 * img is a list of image strings, not a single one.
		 */
		public List<String> img;
		public String price; // 单价
		public String volume;
		public String name;
		public String quantity;
		public String c_price;
		public String c_total;
	}

	/**
	 * The header reached through baseMess; user and harbour are nested objects, while address_id
	 * and create_u_id stay plain id strings.
	 */
	public static class PurchaseContractInfo{
//		"id":"合同ID",
//		// 业务员
//		// 收件地址
//		// 装操港
//		"currency":"货币方式",
//		"price_terms":"价格条款",
//		"sign_time":"签约时间",
		public String id;
		public String order_code;
		public User user;
		public String create_u_id;
		public String address_id;
		public Harbour harbour;
		public String price_terms;
		public String currency;
		public String sign_time;
	}

	public static class User{
		/**
		 "u_id": "业务员ID",
		 "u_truename": "业务员名称",
		 "u_tel": "业务员电话",
		 "u_chat": "业务员微信"
		 */
		public String u_id;
		public String u_truename;
		public String u_tel;
		public String u_chat;
	}

	public static class Harbour{
		/**
		 *    "id": "3",
		 "ename": "Port of Gangzhou"
		 */
		public String id;
		public String ename;
	}
}
