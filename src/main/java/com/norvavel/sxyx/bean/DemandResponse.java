/*
 * Holds a demand payload in data: an icon pair in home_icon, one post in post_new, and a list of
 * product types, each with its own list of posts.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class DemandResponse extends BaseResponse {

    public DemandData data;

    public static class DemandData {
        public DemandTopImage home_icon;
        public DemandGoodsInfo post_new;
        public List<DemandGoods> products_type;
    }

    public static class DemandTopImage {
        public String id;
        public String left_icon;
        public String right_icon;
    }

    public static class DemandGoods {
        public String id;
        public List<DemandGoodsInfo> products;
        public String type_name;
    }

    /**
     * The same post type serves both post_new and each product type's products list.
     */
    public static class DemandGoodsInfo {
        public String picture_url;
        public String post_id;
        public String post_title;
    }
}
