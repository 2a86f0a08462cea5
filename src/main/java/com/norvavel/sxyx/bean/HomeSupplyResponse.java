/*
 * Describes a supply-listing reply on top of BaseResponse: a list of supply entries, each with its
 * poster's name, phone and logo, text timing and count fields, and a list of image entries that
 * each hold one thumbnail link.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeSupplyResponse extends BaseResponse {

    public List<SupplyInfo> data;

    public static class SupplyInfo{
        public String supply_id;
        public String user_id;
        public String title;
        public String remark;
        public String user_name;
        public String user_phone;
        public String user_logo_url;
        public String product_type;
        public String count;
        public String start_time;
        public String end_time;
        public String public_time;
        public List<ImageInfo> pic_urls;
    }

    public class ImageInfo{
        public String thumbnail_pic;
    }
}
