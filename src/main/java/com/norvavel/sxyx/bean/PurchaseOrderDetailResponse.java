package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:采购员 采购单列表 查看响应
 */
public class PurchaseOrderDetailResponse extends BaseResponse{
	public PurchaseOrderDetailData data;
	
	public static class PurchaseOrderDetailData{
		/**
		 * Customer header of the order. The factories and their products sit in shop.
		 */
		public PurchaseOrderDetailHead cus; // 头部 客户信息
		public List<PurchaseOrderDetailShop> shop; // 工厂列表
	}
	
	public static class PurchaseOrderDetailHead{
		public List<Linkman> linkman;     // 联系人列表
		public String cus_full_name;  // 客户名
		public String cus_id;
		public String cus_country;     // 客户国家
		public String cus_head_pic;  // 客户头像
		/**
		 * The server gives these counts as numbers. A non-numeric value would fail the parse of
		 * the whole response.
		 */
		public int product_total_count; // 构成menu add的数量
		public int shop_count;        // 工厂数量
		/**
		 * Held as an int, so the value must arrive as a whole number.
		 */
		public int times;        // 拍照时长
		public String cus_tel;
		public String cus_cards;  // 客户证件号
		public String cus_status;
	}
	
	public static class PurchaseOrderDetailShop{
		public List<PurchaseOrderDetailProduct> products;
		public String supplier_id;
		/**
		 * Unlike the int counts in the header, product_count is a String.
		 */
		public String product_count;
		public String cus_full_name; // 工厂名字
		public String link_name;
		public String link_phone;
		public String cus_addr;
		public String cus_tel;
	}

	public static class PurchaseOrderDetailProduct{
		/**
		 *  "id": "购物车id",
		 "supplier_id": "供应商id",
		 "name": "商品名称",
		 "price": "商品单价",
		 "count": "数量",
		 "shop": "供应商名称",
		 "volume": "体积",
		 "weight": "重量",
		 "material": "材质",
		 "color": "颜色",
		 "size": "尺寸",
		 "supplier_code": "供应商code",
		 "create_time": "创建时间",
		 "pic": ["商品图片1", "商品图片2", "商品图片3"...],
		 "box_quantity": "整箱量",
		 "product_id": "商品id"
		 */
		public String id;
		/**
		 * shop_car_id is separate from id, which the server comment calls the cart id.
		 */
		public String shop_car_id;
		public String supplier_id;
		public String product_id;
		public String name;
		public String price;
		public String count;
		public String shop;    // 供应商名称
		public String volume;
		public String weight;
		public String material;
		public String color;
		public String size;
		public String supplier_code;
		public String unit;
		public String box_quantity;
		public String remark;
		public List<String> pic;
	}
	
	public static class Linkman{
		/**
		 *    "cusl_name": "张经理",
		 "cusl_tel": "联系电话"
		 */
		public String cusl_name;
		public String cusl_tel;
	}
}
