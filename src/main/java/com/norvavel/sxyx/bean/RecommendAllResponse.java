/*
 * Wraps a list of recommended entries under data.result; each entry holds a title, type ids,
 * poster details, time strings and a list of picture strings.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class RecommendAllResponse extends BaseResponse{

    public RecommendAllData data;

    public static class RecommendAllData {
        public List<RecommendAllInfo> result;
    }

    public static class RecommendAllInfo {

        public String product_type_one;
        public String title;
        public String service_type;
        public String publish_id;
        public String post_time;
        public String end_time;
        public String user_name;
        public String remark;
        public int publish_type;
        public int service_type_id;
        public String user_id;
        /**
         * Kept as a string, unlike the int type fields beside it.
         */
        public String count;
        public List<String> picList;
    }
}
