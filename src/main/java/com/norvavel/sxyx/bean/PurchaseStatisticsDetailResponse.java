package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:采购统计详情响应
 */
public class PurchaseStatisticsDetailResponse extends BaseResponse{
	public PurchaseStatisticsDetailData data;
	
	/**
	 * Five sections, each a count plus a detail list. A section missing from the JSON leaves its
	 * field null.
	 */
	public static class PurchaseStatisticsDetailData{
		/**
		 {
		    "status": 1,
		    "info": "query_success",
		    "data": {
		        "cus": {//个人客户
		                "count":13,//总数
		                "detail": [{
		                        "cus_charger": "张三",//跟单员
		                        "cus_full_name": "通用",//客户名称
		                        "count": "1",//数量
		                        "create_time": "1510831393",//创建时间
		                        "cus_id": "295"//客户id
		                    }
		                ]
		            },
		            "sup": {//工厂
		                "count":13,//总数
		                "detail": [{
		                        "cus_charger": "张三",//跟单员
		                        "cus_full_name": "通用",//工厂名字
		                        "count": "1",//数量
		                        "create_time": "1510831393",//创建时间
		                        "cus_id": "205"//工厂id
		                    }
		                ]
		            },
		            "pro": {//商品
		                "count":10,//总数
		                "detail": [{
		                        "classify": "1",//分类
		                        "create_uid": "1636",//创建人
		                        "serial_no": "201711EW667",//序列号
		                        "name": "20",//商品名
		                        "count": "5",//数量
		                        "create_time": "1510833689"//创建时间
		                    }
		                ]
		            },
		            "order": {//订单
		                "count":3,//总数
		                "detail": [{
		                        "create_u_id": "1632",//创建人
		                        "order_code": "1514963497903",//订单code
		                        "status": "10",//状态
		                        "client_id": "598",//客户ID
		                        "create_name": "李经理",//创建人名字
		                        "create_time": "1522380724",//创建时间
		                        "client_name": ""//客户名字
		                    }
		                ]
		            },
			     "planorder":{//跟单
					    "count": 11,
					    "detail": [
					      {
					        "cus_full_name": "",
					        "cus_charger": "",
					        "create_time": "1537933507",//创建时间
					        "order_number": "1537933507", //订单编号
					        "user_id": "4146", //创建人ID
					        "cus_id": "2142", // 客户ID
					        "user": {
					          "u_truename": "",//创建人名字
					          "u_dept": "证券"
					        },
					        "count": "1"
					      }
					    ]
					  } 
		        	}
			 }
		 */

		public PurchaseStatisticsGoodsDetail pro;
		public PurchaseStatisticsCustomerDetail cus;
		public PurchaseStatisticsShopDetail sup;
		public PurchaseStatisticsOrderDetail order;
		public PurchaseStatisticsPlanOrderDetail planorder;
	}

	public static class PurchaseStatisticsCustomerDetail{
		/**
		 * The section count is a String here, although the sample sends it as a number. Gson turns
		 * the number into text.
		 */
		public String count; // 个数
		public List<PurchaseStatisticsCustomerInfo> detail;
	}

	public static class PurchaseStatisticsCustomerInfo{
		/**
		 *  "cus_charger": "张三",//跟单员
		 "cus_full_name": "通用",//客户名称
		 "count": "13",//数量
		 "create_time": "1512018055",//创建时间
		 "cus_id": "541"//客户的ID
		 */
		public List<PurchaseStatisticsCustomerInfo> details;
		public String count;  // 这个是每日的数量 vs 每个联系人的总数
		public String create_time;
		public String cus_charger_uid;
		public String cus_charger; // 联系人
		public String cus_full_name; // 客户名字
		//采购统计管理页 自建type=2 这个和跟单那里是不一样？？？
		public int type =2;
		public String cus_id; // 客户ID
		public PurchaseStatisticsUser user;
	}

	public static class PurchaseStatisticsShopDetail{
		public String count;
		public List<PurchaseStatisticsShopInfo> detail;
	}

	public static class PurchaseStatisticsShopInfo{
		/**
		 *  "cus_charger": "张三",//跟单员
		 "cus_full_name": "通用",//工厂名字
		 "count": "13",//数量
		 "create_time": "1510831434",//创建时间
		 "cus_id": "200"//工厂ID
		 */
		public List<PurchaseStatisticsShopInfo> details;
		public String count;
		public String create_time;
		public String cus_charger_uid;
		public String cus_charger;
		public String cus_full_name;  //商家客户名字
		//采购统计管理页 自建type=2 这个和跟单那里是不一样？？？
		public int type =2;
		public PurchaseStatisticsUser user;
	}

	public static class PurchaseStatisticsGoodsDetail{
		public String count;
		public List<PurchaseStatisticsGoodsInfo> detail;
	}

	public static class PurchaseStatisticsGoodsInfo {
		/**
		 *  "classify": "1",//分类
		 "create_uid": "1636",//创建人
		 "serial_no": "201707CKK",//序列号
		 "name": "13",//商品名称
		 "count": "1",//数量
		 "create_time": "1510832410"//创建时间
		 */
		public List<PurchaseStatisticsGoodsInfo> details;
		public String count;  // 个数
		public String create_time;
		public String create_uid;
		public String create_name;
		public String serial_no;    // 商品编号
		public String name;    // 商品名
		public String classify;   // 商品种类
		/**
		 * Defaults to 2 unless the JSON overrides it.
		 */
		public int type = 2; // 采购统计管理页 自建type=2 这个和不一样?
		public PurchaseStatisticsUser user;
	}

	public static class PurchaseStatisticsOrderDetail{
		public String count;
		public List<PurchaseStatisticsOrderInfo> detail;
	}

	public static class PurchaseStatisticsOrderInfo {
		/**
		 "create_u_id": "1632", // 业务员ID
		 "order_code": "1511598004168",
		 "status": "10",
		 "client_id": "333",
		 "create_time": "1511598004",
		 "market_id": "",
		 "supplier_shop_id": "672",
		 "about": "", // 业务员名称
		 "u_truename": "",
		 "supplier_shop_name": "",
		 "client_name": "无名氏"
		 */
		public List<PurchaseStatisticsOrderInfo> details;
		public String count;
		public String order_code;
		public String create_u_id;
		public String client_id;  // 第一界面
		public String client_name;
		public String create_time;
		public String create_name;
		public PurchaseStatisticsUser user;

		//采购统计管理页 自建type=2 这个和跟单那里是不一样？？？
		public int type = 2;
	}
	//跟单

	public static class PurchaseStatisticsPlanOrderDetail{
		public String count;
		public List<PurchaseStatisticsPlanOrderInfo> detail;
	}

	public static class PurchaseStatisticsPlanOrderInfo{
		/**
		 *    "cus_full_name": "",//商家名称
		 "cus_charger": "",
		 "create_time": "1537933507",//创建时间
		 "order_number": "1537933507",//订单编号
		 "user_id": "4146",//业务员ID
		 "cus_id": "2142",//商家ID
		 "user": {
		 "u_truename": "",//业务员名称
		 "u_dept": "证券"//部门
		 },
		 "count": "1"//产品数量
		 */
		public List<PurchaseStatisticsPlanOrderInfo> details;
		public String count;
		public String user_id;  // 业务员ID
		public String cus_id;
		public String cus_full_name;
		/**
		 * Starts as an empty string rather than null, so it reads as "" unless the JSON sets it.
		 * If the JSON sends an explicit null, the field becomes null.
		 */
		public String cus_charger = "";   // 这个是每天的联系人 还是总联系人?
		public String create_time;
		public String order_number;
		//采购统计管理页 自建type=2 这个和跟单那里是不一样？？
		public int type = 2;
		public PurchaseStatisticsUser user;
	}

	/**
	 * Shared by every statistics info class. It holds only u_id and u_dept, so any other keys in
	 * the user object, such as u_truename in the plan order sample, are dropped.
	 */
	public static class PurchaseStatisticsUser {
		/**
		 "u_id": "1632",
		 "u_dept": ""
		 */
		public String u_id; // 业务员
		public String u_dept; // 部门
	}
}
