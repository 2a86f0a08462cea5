/*
 * Holds the purchase statistics header in data as four int counts: month_supplier, month_product,
 * today_supplier and today_product.
 */
package com.norvavel.sxyx.bean;

/**
 * Description:我的业务->采购员->采购统计 上方提货单统计实体
 */
public class MyPurchaseStatisticsResponse extends BaseResponse{
	public MyPurchaseStatisticsData data;
	
	public static class MyPurchaseStatisticsData{
		/**
		 *   "month_supplier": "1",
		 "month_product": "40",
		 "today_supplier": "0",
		 "today_product": "0"
		 */
		public int month_supplier;
		public int month_product;
		public int today_supplier;
		public  int today_product;
	}
}
