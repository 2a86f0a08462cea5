package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:采购人员订单管理采购单列表响应
 */
public class OrderSupplyListResponse extends BaseResponse{
	//"id": "订单id",
	//"purchase_code": "订单号",
	//"pur_type": "订单状态 1-订金未审核 2-订金已审核(未付款) 3-已付全款(待发货) 4-快递未发 5-快递在路 6-快递已到 7-货品未操作 8-货品已入库 9-订单完成 10-订单取消（后台用到） 11-订单删除(后台用到)",
	//"pur_typebyname": "订单类型 0-样品订单 1-正常订单",
	//"pur_price": "订单价格",
	//"pur_count": "商品个数",
	//"status": "状态 1-待签收 2-已签收",
	//"pur_product": [{}]
	public List<OrderSupplyListInfo> data;
	
	/**
	 * The status codes are listed in the comment above. pur_type ranges from 1 to 11,
	 * pur_typebyname is 0 for a sample order or 1 for a normal one, and status is 1 or 2.
	 */
	public static class OrderSupplyListInfo{
		/**
		 * An int id used to open the order detail. A non-numeric id would fail the parse.
		 */
		public int id; // 关联订单详情
		public String purchase_code; // 订单号
		public int pur_type; // 订单状态
		public int pur_typebyname;
		public List<OrderSupplyInfo> pur_product; // 进货单下购买的产品
		public String pur_price; // 资金/能量
		public int pur_count;  // 产品的个数
		public String status;
	}

	public static class OrderSupplyInfo{
		//"id":"货物id",
		//"img":"货物图片",
		//"name":"货物名称",
		//"class_id":"分类id",
		//"class_name":"分类名称",
		//"price":"商品单价",
		//"quantity":"购买数量"
		public String class_name;
		public String class_id;
		public String quantity;
		public String price; // 资金/能量
		public String name;
		public String id;
		/**
		 * img is a list, so the server must send an array, not a single string.
		 */
		public List<String> img;
	}
}
