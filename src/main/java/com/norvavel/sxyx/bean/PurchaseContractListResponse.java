/*
 * Holds the contract list: data wraps a sales list of PurchaseContractInfo entries, each of string
 * fields plus a Harbour with id and ename.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:合同列表响应
 */
public class PurchaseContractListResponse extends BaseResponse{
//	{"status":"1","info":"合同查询查询请求成功","data":{"sales":[{"id":"4","order_code":"19753","type":"2","price":"95887","create_time":"1528866909241","status":"1","sign_time":"1528992637","total":"430","address_id":"1","harbour":{"id":"1","ename":"Port Of Loading"}}]}}
	public PurchaseContractData data;

	/**
	 * A non-static inner class, so each instance needs an enclosing PurchaseContractListResponse
	 * to be created with new.
	 */
	public class PurchaseContractData{
		public List<PurchaseContractInfo> sales;
	}

	public static class PurchaseContractInfo{
		public String id;
		public String order_code;
		public String type;
		public String price;
		public String create_time;
		public String status;
		public String sign_time;
		public String total;
		public String address_id;
		public Harbour harbour;
	}

	/**
	 * Also non-static, unlike PurchaseContractInfo, which refers to it.
	 */
	public class Harbour{
		public String id;
		public String ename;
	}
}
