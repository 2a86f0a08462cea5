/*
 * Holds one order's detail in data: an OrderSupplyDetialInfo header of strings with a list of
 * Supplier groups, each listing its OrderSupplyInfo products. All three nested types implement
 * Serializable, which Java serialization needs for every object reachable from the header.
 */
package com.norvavel.sxyx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:采购人员订单管理 客户/工厂 查询单个产品订单数据响应
 */
public class OrderCustomerDetailResponse extends BaseResponse {
	public OrderSupplyDetialInfo data;

	/**
	 * Static nested, so instances carry no reference to an enclosing response.
	 */
	public static class OrderSupplyDetialInfo implements Serializable {
		//"id":"订单id",
		//"sign_date":"订单签约日期",
		//"about":"合同电子编号",
		//"status":"状态",
		//"u_tel":"业务员电话",
		//"u_chat":"业务员微信",
		//"u_truename":"业务员姓名",
		//"port_e_code":"口岸号",
		//"total_price":"订单总额，订单总产品个数",
		//"export_code":"出口口岸",
		//"salesman_id":"业务员id",
		//"price_terms":"付款条款",
		//"currency":"报关单币种",
		//"prepackage_date":"交货日期"
		public String id;
		public String sign_date;
		public String about;
		public String status; // 状态
		public String u_tel;
		public String u_chat;
		public String u_truename;
		public String port_e_code;
		public String total_price;
		public String export_code;
		public String salesman_id;
		public String price_terms;
		public String currency;
		public String prepackage_date;
		public List<Supplier> supplier;

	}
	/**
	 * Must stay Serializable because it sits in the supplier list of a Serializable header;
	 * otherwise serializing the header throws NotSerializableException.
	 */
	public static class Supplier implements Serializable {
		//"name":"供应商名称",
		//"products":[{},{}]
		public String name;
		public List<OrderSupplyInfo> products;
	}
	public static class OrderSupplyInfo implements Serializable {
		//"id":"货物id",
		//"img":"货物图片",
		//"name":"货物名称",
		//"class_name":"分类名称",
		//"price":"商品单价",
		//"quantity":"购买数量",
		//"total_quantity":"订单商品云仓的货物数量"
		public String id;
		public String name;
		public String img;
		public String class_name;
		public String price;
		public String total_quantity;
		public String quantity;
	}
}
