/*
 * Lists demand posts in summary form, each with picture thumbnails, poster fields, times, a count
 * and a remark.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeDemandResponse extends BaseResponse {

    public List<DemandInfo> data;

    public static class DemandInfo {
        public List<ImageInfo> pic_urls;
        public String post_id;
        public String end_time;
        public String public_time;
        public String user_logo_url;
        public String user_phone;
        public String user_name;
        public String product_type_one;
        public String count;
        public String user_id;
        public String remark;
        public String title;
    }

    /**
     * A separate type from the same-named ImageInfo classes in the other Home reply classes. It is
     * non-static, so new needs an enclosing instance.
     */
    public class ImageInfo {
        public String thumbnail_pic;
    }
}
