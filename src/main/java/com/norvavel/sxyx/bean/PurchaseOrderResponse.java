package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:采购员 采购单列表响应
 */
public class PurchaseOrderResponse extends BaseResponse{
	//{"status":"1","info":"采购单查询请求成功","data":[{"order_code":"b0001","order_id":"1","all_quantity":"100","supplier_count":"5","cooperates":"1-同意协助 2-拒绝协助 3-(否定a的拒绝协助即：申请协助) 4-标记为联系中","product_type":"1：通用商品 2：样品","status":"1-同意协助 2-拒绝协助 3-(否定a的拒绝协助即：申请协助) 4-标记为联系中","create_time":"2017-05-0414:55:00","cus_full_name":"客户名字","cus_id":"1"}]}
	public List<PurchaseOrderInfo> data;
	
	/**
	 * All fields are Strings, so the status codes listed below arrive as text such as "4", not as
	 * numbers.
	 */
	public static class PurchaseOrderInfo{
		public String order_id; // 采购单id
		public String cus_id; // 客户id
		public String order_code; // 采购单号
		public String all_quantity; // 需要的产品数
		public String supplier_count; // 工厂的数量
		public String product_type;

		//发布状态（前端驱动状态） 1-申领 2-被同意(申领被同意)  4-标记为联系中(前端用户自己把自己标记为联系中)
		//status 其他
		public String status; // 需要哪一方的状态？
		//-1申请协助 1-同意协助 2-拒绝协助 3-(否定拒绝协助即：申请协助) 4-标记为联系中 5-开拍
		public String cooperates;
		public String create_time;
		public String cus_full_name; // 客户名字
	}
}
