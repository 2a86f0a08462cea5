/*
 * Extends BaseResponse with a list of titled customer groups. Each group holds CustomerInfo
 * entries, and each entry may hold child entries, giving a tree.
 */
package com.norvavel.kdb.bean;

import com.norvavel.sxyx.bean.BaseResponse;

import java.util.List;

public class MyCustomerResponse extends BaseResponse {
    public List<CustomerGroup> data;

    public static class CustomerGroup {
        public String title;
        public List<CustomerInfo> body;
    }
    /**
     * This nested CustomerInfo is a different type from com.norvavel.kdb.bean.CustomerInfo; inside
     * this file the simple name refers to the nested one.
     */
    public static class CustomerInfo{

        public String cus_id;
        public String cus_full_name;
        public String cus_name;
        public String mobile;
        public String character;
        public String title;
        public int type;
        public List<CustomerInfo> child;

        @Override
        public String toString() {
            // Recurses through child via the list's toString, so a deep tree produces a long
            // string. type is not printed.
            return "CustomerInfo{" +
                    "cus_id='" + cus_id + '\'' +
                    ", cus_full_name='" + cus_full_name + '\'' +
                    ", cus_name='" + cus_name + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", character='" + character + '\'' +
                    ", title='" + title + '\'' +
                    ", child=" + child +
                    '}';
        }
    }
}
