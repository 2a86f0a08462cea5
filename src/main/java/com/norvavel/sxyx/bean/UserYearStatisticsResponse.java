/*
 * Groups user statistics into sections. Each section has a header of time, date and count, a list
 * of statistic items, and an open flag. Items can point back to a section header and can list the
 * users behind their count. Other responses reuse these nested types.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class UserYearStatisticsResponse extends BaseResponse {

    public List<UserYearStatisticsInfo> data;

    public static class UserYearStatisticsInfo {
        public UserYearStatisticsSectionInfo sectionInfo;

        public List<UserStatisticsInfo> info;
        public boolean isOpen;
    }

    public static class UserStatisticsInfo {
        public UserYearStatisticsSectionInfo belong_date;
        public String type;
        public String count;
        public String username;
        public List<UserStatisticsUserInfo> userMess;
    }

    public static class UserStatisticsUserInfo {
        public String user_id;
        public String user_name;
        public String user_headPicture_url;
    }

    public static class UserYearStatisticsSectionInfo {
        public String time;
        public String date;
        public String count;
    }

}
