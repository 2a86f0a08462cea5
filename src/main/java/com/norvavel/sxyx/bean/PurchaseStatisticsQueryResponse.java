/*
 * Holds a purchase statistics query result: a list of per-person entries and one department entry.
 * Each entry carries a time string and a list of detail items with a count and a total count.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class PurchaseStatisticsQueryResponse extends BaseResponse {

    public PurchaseStatisticsQueryData data;

    public static class PurchaseStatisticsQueryData {
        public List<PurchaseStatisticsQueryPerson> person;
        public PurchaseStatisticsQueryDepartment department;
    }

    public static class PurchaseStatisticsQueryPerson {
        public String u_id;
        public String u_truename;
        public String u_truepic;
        public String u_dept;
        public String dept_id;
        public String time;
        public boolean isOpen;
        public List<PurchaseStatisticsQueryInfo> detail;
    }

    public static class PurchaseStatisticsQueryDepartment {
        public String name;
        public String time;
        public List<PurchaseStatisticsQueryInfo> detail;
    }

    public static class PurchaseStatisticsQueryInfo {
        public String type;
        public String name;
        /**
         * Same type as the top-level data block, so a detail item can nest another person and
         * department breakdown of the same shape.
         */
        public PurchaseStatisticsQueryData link;
        public String icon;
        public int count;
        public int totalcount;
        public boolean isAll;
    }

}
