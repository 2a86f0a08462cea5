/*
 * Holds a list of per-type totals, with one int count each for day, month, year, valid and all. A
 * missing count reads as 0.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class BusinessStatisticsAllResponse extends BaseResponse {

    public List<BusinessStatisticsAllInfo> data;

    public static class BusinessStatisticsAllInfo {
        public int all;
        public int day;
        public int month;
        public String type;
        public int valid;
        public int year;
    }
}
