/*
 * Holds the favourites payload: data carries a totalCount and a resultList of MyFavouriteInfo
 * entries, each a flat record of strings and ints.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:我的收藏响应数据
 */
public class MyFavouriteResponse extends BaseResponse{
	public MyFavouriteData data;
	
	public static class MyFavouriteData{
		public int totalCount;
		public List<MyFavouriteInfo> resultList;
	}

	public static class MyFavouriteInfo{
		public String publish_id;
		public String pic;
		public String title;
		public int type;
		public String remark;
		public int check_type;
		public String user_name;
		public String min_order;
		public int overdue_type;
		public String collection_id;

		/**
		 * Starts false on each new instance.
		 */
		public boolean select;
		public String hRRemark;
	}
}
