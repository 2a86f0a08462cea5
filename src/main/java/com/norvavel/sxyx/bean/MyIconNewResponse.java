package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:我的应用图标
 */
public class MyIconNewResponse extends BaseResponse{
	public List<MyIcon> data;
	
	public static class MyIcon{
		public String id;
		public String model_name;
		/**
		 * The icons grouped under this model_name entry.
		 */
		public List<MyIconInfo> cats;
	}
	
	public static class MyIconInfo{
		/**
		 * "icon_id": 2,//应用ID
		 "type": 1,//应用模式 1-系统工具功能 2-自定义功能
		 "pic_name": "",//名称
		 "pic_urls": "",//应用图标
		 "package_name": "",//包名(type=1系统工具独有)
		 "android_url": "xxxActivity",//要跳转的Activity
		 "is_select": "选中状态"//0-未选中 1-已选中
		 */
		public String icon_id;
		/**
		 * A server string such as "1" is accepted for this int. An empty string fails the parse of
		 * the whole response.
		 */
		public int type;   // 1 系统 2 自定义
		public String pic_name;
		public String pic_urls;
		public String package_name;
		public String android_url;
		/**
		 * Kept as a String holding "0" or "1" rather than a boolean, matching the server values
		 * shown above.
		 */
		public String is_select;
		/**
		 * The code value chooses which role or module the icon belongs to. The meaning of each
		 * value is listed in the trailing comment.
		 */
		public int property;    // 1 全部 2 采购员 3 采购专员+采购经理 4 助理5销售主管+销售经理 6 销售跟单员 7 CRM模块 8 补单量 9 数据报表 10 补单流水 11 人员考核 12 询价管理 13 拜访报告 14 订单查询 15 采购统计 16 销售统计 17 结算管理 18 待处理申请 19 申请完结 20 我的钱包 21 流程审批
		public String property_url;
		public String my_icon_id;
	}
}
