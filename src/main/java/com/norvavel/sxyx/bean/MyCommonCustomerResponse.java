/*
 * Models the frequently used customers reply as a flat data list of CommonCustomerInfo, each
 * holding only String fields, status included, with no parsing or checks.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 我的常用客户 响应体
 */
public class MyCommonCustomerResponse extends BaseResponse {

    public List<CommonCustomerInfo> data;

    public static class CommonCustomerInfo {

        public String cus_id; //: 客户id
        public String cus_full_name;//: 客户名称
        public String cus_country;//: 国家
        public String cus_cards;// : 营业执照
        public String cus_tel;//: 联系电话
        public String cus_status;//: 状态
        public String cus_head_pic;// : 头像

    }

}
