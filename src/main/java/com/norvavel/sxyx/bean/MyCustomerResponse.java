/*
 * Models the customer list reply as titled groups: data lists CustomerGroup entries, each pairing
 * a title with a body list of CustomerInfo. CustomerInfo adds a local selection flag and a
 * TYPE_TITLE constant of -1.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 我的客户 响应体
 */
public class MyCustomerResponse extends BaseResponse {

    public List<CustomerGroup> data;

    public static class CustomerGroup {
        public List<CustomerInfo> body;
        public String title;
    }

    public static class CustomerInfo {
        //客户id
        public String cus_id;
        //客户名字
        public String cus_full_name;
        //电话/手机号/微信号
        public String mobile;
        // 客户类型
        public int type;
        // 客户名字首字母
        public String character;

        public String cus_name;


        /**
         * Defaults to false and is not included in toString.
         */
        public boolean isSelect;

        /** 标题类型 */
        public static final int TYPE_TITLE = -1;

        @Override
        public String toString() {
            // Values are unquoted, so a null prints as null and an empty string prints as nothing.
            // The trailing newline puts consecutive entries on separate lines, and cus_name and
            // isSelect are left out.
            return "CustomerInfo{" +
                    "cus_id=" + cus_id +
                    ", cus_full_name=" + cus_full_name +
                    ", mobile=" + mobile +
                    ", type=" + type +
                    ", character=" + character +
                    '}' + '\n';
        }
    }
}
