/*
 * Holds a list of banner entries. The numeric fields jump_type, publish_type and post_date are
 * primitives, so unset values read as 0.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class BannerResponse extends BaseResponse {
    public List<BannerInfo> data;

    public static class BannerInfo {
        public String banner_url;
        public String http_url;
        public int jump_type;
        public String news_id;
        public String news_type_name;
        public long post_date;
        public String publish_id;
        public int publish_type;
        public String title;
    }
}
