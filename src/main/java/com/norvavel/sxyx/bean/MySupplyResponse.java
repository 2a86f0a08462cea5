/*
 * Holds a list of MySupplyInfo records in data. Each is flat strings and ints plus arrayList,
 * which holds ImageInfo objects with a single thumbnail_pic string.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:采购员需求供应响应实体
 */
public class MySupplyResponse extends BaseResponse{
	public List<MySupplyInfo> data;
	
	public static class MySupplyInfo{
		public int checkType;
		public String supply_title;
		public String end_time;
		public String supply_id;
		public int type;
		public String count;
		public String min_order;
		public String start_time;
		public String remark;
		public String user_name;
		public String user_id;
		public List<ImageInfo> arrayList;
	}
	public static class ImageInfo{
		// "thumbnail_pic": "图片"
		public String thumbnail_pic;
	}
}
