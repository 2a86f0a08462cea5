/*
 * Holds user statistics summaries per type: new and active user counts for several periods, and a
 * total kept as a string. It also holds breakdowns by region and by model, where each entry is a
 * name with a count.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class UserStatisticsAllResponse extends BaseResponse{

    public List<UserStatisticsAllInfo> data;

    public static class UserStatisticsAllInfo {

        public int presentDayActiveUser;
        public int presentYEARIncreasedUser;
        public int presentMonthIncreasedUser;
        public String type;
        public List<area> regional;
        public List<modelinfo> model;
        public int presentDayIncreasedUser;
        public int presentThirtyDayActiveUser;

        public String totalCountUser;

        public static class area {

            public String region;
            public int count;
        }

        public static class modelinfo {

            public String model;
            public int count;
        }
    }
}
