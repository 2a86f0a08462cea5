/*
 * Lists headline detail entries, each with a title, message, url, icon url, author name, and a
 * post_date kept as a string.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HeadlineDetailResponse extends BaseResponse {

    public List<HeadlineDetailInfo> data;

    public static class HeadlineDetailInfo {
        public String icon_url;
        public String message;
        public String news_id;
        public String post_date;
        public String title;
        public String url;
        public String user_name;
    }
}
