/*
 * Carries a flat list of today's statistic items, each with a type, name, icon, count and total
 * count.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class PurchaseStatisticsTodayResponse extends BaseResponse {

    public List<PurchaseStatisticsTodayInfo> data;

    public static class PurchaseStatisticsTodayInfo {
        public String type;
        public String name;
        public String icon;
        public int count;
        public int totalcount;
    }
}
