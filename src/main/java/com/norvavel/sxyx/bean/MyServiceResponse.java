/*
 * Holds a list of MyServiceInfo records in data. Each record is flat strings and ints except
 * pic_urls, a list of ImageInfo objects that each carry a single thumbnail_pic string.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:采购员需求服务响应实体
 */
public class MyServiceResponse extends BaseResponse{
	public List<MyServiceInfo> data;
	
	public static class MyServiceInfo{
		public int checkType;
		public String title;
		public String end_time;
		public String service_type;
		public String  service_type_id;
		public String phone;
		public String id;
		public List<ImageInfo> pic_urls;
		public String user_headPicture_url;
		public String count;
		/**
		 * status and checkType are ints while most other fields are strings.
		 */
		public int status;
		public String pay_type;
		public String post_time;
		public String job;
		public String user_name;
		public String payMoney;
		public String user_id;
		//待修改的数据
		public String remark;
		public String hRRemark;



	}
	public static class ImageInfo{
		public String thumbnail_pic;
	}
}
