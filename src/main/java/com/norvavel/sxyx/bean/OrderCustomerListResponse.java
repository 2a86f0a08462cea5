package com.norvavel.sxyx.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:采购人员订单管理客户/工厂订单列表响应
 */
public class OrderCustomerListResponse extends BaseResponse{
//	{"status":"1","info":"订单查询 请求成功","data":[{"id":"4102","pur_code":"CQD20181715337517723000002","bnote_cus":"","pur_typebyname":"1","list_type":"","pur_count":"0","shop_name":"","pur_price":"2699.48","export_code":"","order_type":"1","status":"","pur_remark":"","create_time":"1531751772"},{"id":"4101","pur_code":"CQD20181715337513968100001","bnote_cus":"","pur_typebyname":"1","list_type":"","pur_count":"0","shop_name":"","pur_price":"14399.00","export_code":"","order_type":"1","status":"","pur_remark":"","create_time":"1531751396"}]}
	public List<OrderCostomerListInfo> data;
	
	/**
	 * The id, total, pur_typebyname and type fields are ints. list_type is a string, since the
	 * sample response sends it as "".
	 */
	public static class OrderCostomerListInfo{
//		"id":，//订单ID
//		"export_code":"口岸编号",
//		"supply_name":"供应商",
//		"products":[{},{}],
//		"total":"订单总产品个数",
//		"order_type":"订单状态  0、未确认 1. 拍照中 2.海运中 3.已到货 4.已完结 ",
//		"create_time":"创建时间",
//		"sign_date":"签约时间",

		//"pur_code":"进货单号",
		//"bnote_ecountry":"报关币种",
		//"bnote_fportdate":"实装日期",
		//"bnote_rloaddate":"实际装火柜日期",
		//"bonte_collectingtime":"提货单收货确认时间",
		//"bnote_cus":"客户",
		//"bnote_boxtype":"柜型",
		//"bnote_transportstyle":"运输方式",
		//"bnote_eport":"目的港英文",
		//"bnote_sport":"出口口岸",
		//"bnote_ordernumber":"单号",
		//"bnote_floaddate":"柜子的实际开船日期",
		//"bnote_id":"提货单id",
		//"bnote_billnum":"提货单号",
		//"bnote_lportdate":"预计开船日期",
		//"bnote_arktype":"报关类型",
		public int id;
		public String export_code; // 口岸
		public String supply_name; // 客户/工厂
		/**
		 * Products bought under this order. The list is null when the key is missing.
		 */
		public List<OrderCustomerInfo> products;  //该订单下购买的开单商品
		public int total; // 总条数
		public String status;
		/**
		 * The server sample carries the amount under pur_price. This field reads a key named
		 * price or pur_price.
		 */
		@SerializedName(value = "price", alternate = {"pur_price"})
		public String price;  //总价格
		public String create_time;
		public String sign_date;
		public int pur_typebyname;
		public String bnote_ordernumber;
		public String bnote_ecountry;
		public String bnote_id;
		public String bnote_billnum;
		public String bnote_arktype;
		public String bnote_lportdate;
		public String bnote_fportdate;
		public String port_e_code;
		public String bnote_boxtype;
		public String bnote_sport;
		public String bnote_eport;
		public String bnote_transportstyle;
		public String bnote_cus;
		/**
		 * "bonte" is spelled as the server sends it. Gson binds by exact name, so changing the
		 * spelling stops the value from being filled.
		 */
		public String bonte_collectingtime;
		public String bnote_rloaddate;
		public String bnote_floaddate;
		public int type;
		public String list_type;
	}

	public static class OrderCustomerInfo{
//		"img":"商品图片",
//		"name":"商品名",
//		"class_name":"分类名",
//		"price":"商品单价",
//		"quantity":"购买数量",
//		"total_quantity":"订单商品云仓的货物数量"

		public String img;
		public String name;
		public String price;
		public String class_name;
		public String quantity;
		public String total_quantity;
	}
}
