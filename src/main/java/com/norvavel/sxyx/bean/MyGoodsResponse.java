package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:我的商品响应实体
 */
public class MyGoodsResponse extends BaseResponse{
	public List<MyGoodsInfo> data;
	
	public static class MyGoodsInfo{
		public String supplier_id;
		public String product_id;
		public String name;
		public String price;
		public String supply_price;
		//"id": "规格ID",
		//"name": "产品名称",
		//"price": "商品价格",
		//"min_order": "最小起订量",
		//"status": "状态 1-已发布 2-未发布 3-已下架",
		//"time": "时间 根据状态展示发布或下架时间",
		//"create_time": "创建时间",
		//"update_time": "更新时间"
		public List<String> pic;
		/**
		 * This Shop is the one nested in MyGoodsResponse, not the Parcelable Shop in
		 * MyGoodsDetailResponse.
		 */
		public Shop shop;
		public User user;

		/**
		 * Being transient, Gson neither reads nor writes this field, so it always starts at 0
		 * after parsing and holds only the quantity the user picks.
		 */
		public transient int num; // 记录选择的数量
		/**
		 * Also transient, so it always starts false after parsing and keeps only the checkbox
		 * state on screen.
		 */
		public transient boolean isChecked;  //记住checkbox选择状态


		@Override
		public String toString() {
			// Used for logging. It includes the local num and isChecked values alongside the
			// server fields.
			return "MyGoodsInfo{" +
					"supplier_id='" + supplier_id + '\'' +
					", product_id='" + product_id + '\'' +
					", name='" + name + '\'' +
					", price='" + price + '\'' +
					", supply_price='" + supply_price + '\'' +
					", pic=" + pic +
					", shop=" + shop +
					", user=" + user +
					", num=" + num +
					", isChecked=" + isChecked +
					'}';
		}
	}
	
	public static class Shop{
		/**
		 *  "cus_full_name": "广州***面料厂",
		 "cus_id": "12345",
		 "supplier_id": "商家ID"
		 */
		public String cus_full_name;
		public String cus_id;
		public String supplier_id;
	}
	
	public static class User{
		/**
		 *    "u_id": "采购员id",
		 "u_truename": "采购员名字",
		 "u_truepic": "头像",
		 "u_dept": "部门"
		 */
		public String u_id;
		public String u_truename;
		public String u_truepic;
		public String u_dept;
	}
}
