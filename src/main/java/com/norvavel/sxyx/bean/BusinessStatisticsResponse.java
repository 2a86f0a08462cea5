/*
 * Holds statistics grouped by month. Each month entry has a section header with a count and a
 * date, plus a list of day entries that hold counts and date parts as strings along with user
 * fields.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class BusinessStatisticsResponse extends BaseResponse {
    public List<BusinessMonthStatisticsInfo> data;

    public static class BusinessDayStatisticsInfo {
        public String count;
        public String day;
        public String month;
        public String year;
        public String user_headPicture_url;
        public String user_id;
        public String user_name;
    }

    /**
     * count is a String here too, so callers must parse it before any arithmetic.
     */
    public static class BusinessMonthSectionInfo {
        public String count;
        public String date;
    }

    /**
     * Ties one section header to its list of day entries.
     */
    public static class BusinessMonthStatisticsInfo {
        public List<BusinessDayStatisticsInfo> info;
        /**
         * A plain boolean, false by default; nothing in this class sets it.
         */
        public boolean isOpen;
        public BusinessMonthSectionInfo sectionInfo;
    }
}
