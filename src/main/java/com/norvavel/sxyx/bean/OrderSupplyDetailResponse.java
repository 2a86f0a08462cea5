package com.norvavel.sxyx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:采购人员订单管理 采购单列表 查询单个产品订单数据响应
 */
public class OrderSupplyDetailResponse extends BaseResponse {
	public OrderSupplyDetialInfo data;

	/**
	 * Serializable for passing through an Intent. Salesmaninfo and OrderSupplyInfo, which are
	 * nested in it, are Serializable too.
	 */
	public static class OrderSupplyDetialInfo implements Serializable {
		//"id": "订单id",
		//"purchase_code": "订单号",
		//"pur_type": "订单状态",
		//"export_id": "出口口岸",
		//"export_code": "口岸"，
		//"export_info": "口岸名字",
		//"pur_typebyname": "订单类型",
		//"pur_price": "订单价格",
		//"pur_count": "商品个数",
		//"status": "状态",
		//"salesman": "业务员名字",
		//"salesman_id": "业务员id",
		//"pur_product": [{}],
		//// 同"我的订单"pur_product 字段
		//"buyer": "买家",
		//"buyer_id": "买家ID",
		//"salesman_tel": "业务员电话",
		//"delivery_date": "提货日期",
		//"deposit": "定金",
		//"payment_time": "付款时间",
		//"payable_day": "应付款天数",
		//"bank_account": "账号",
		//"bank_deposit": "开户行名称",
		//"bank_number": "卡号"
		public String id;
		public String purchase_code; // 订单号
		/**
		 * By the comments here, salesman is the purchaser and buyer is the salesperson, which is
		 * the reverse of what the names suggest.
		 */
		public String salesman;  // 采购员名称
		public String salesman_id;
		public String salesman_tel;
		public String buyer;  // 业务员名称
		public String buyer_id;
		public Salesmaninfo salesmaninfo;
		public String status;
		/**
		 * pur_type is an int, while pur_typebyname is a String in this class but an int in
		 * OrderSupplyListInfo.
		 */
		public int pur_type;
		public String pur_typebyname;
		public String export_id;
		public String export_code;
		public String export_info;
		public String pur_price;
		public int pur_count;
		public String delivery_date;
		public String deposit;
		public String payment_time;
		public String payable_day;
		public String bank_account;
		public String bank_deposit;
		public String bank_number;
		public List<OrderSupplyInfo> pur_product; // 进货单下购买的产品
	}
	public static class OrderSupplyInfo implements Serializable {
//		"id":"货物id",
//		"img":"货物图片",
//		"name":"货物名称",
//		"class_id":"分类id",
//		"class_name":"分类名称",
//		"price":"商品单价",
//		"quantity":"购买数量"

		public String id;
		public String name;
		/**
		 * img is a list of image URLs here, whereas OrderCustomerDetailResponse uses a single img
		 * String.
		 */
		public List<String> img;
		public String class_id;
		public String class_name;
		public String price; // 资金/能量
		public String quantity;  // 购买个数
	}

	public static class Salesmaninfo implements Serializable {
		public String u_id;
		public String u_truename;
		public String u_tel;
	}
}
