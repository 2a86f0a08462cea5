package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:我的应用图标
 */
public class MyIconResponse extends BaseResponse{
	public List<MyIconInfo> data;
	
	public static class MyIconInfo{
		/**
		 * "icon_id": 2,//应用ID
		 "type": 1,//应用模式 1-系统工具功能 2-自定义功能
		 "pic_name": "",//名称
		 "pic_urls": "",//应用图标
		 "is_select": "选中状态"//0-未选中 1-已选中
		 */
		public String icon_id;
		/**
		 * my_icon_id sits alongside icon_id as a separate identifier.
		 */
		public String my_icon_id;
		public int type;
		public String pic_name;
		public String pic_urls;
		/**
		 * Holds "0" for not selected and "1" for selected, as a string.
		 */
		public String is_select;
	}
}
