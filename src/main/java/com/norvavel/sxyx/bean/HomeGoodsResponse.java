/*
 * Holds a hot list of goods plus two page strings; each entry carries supply and product fields.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeGoodsResponse extends BaseResponse{

    public HomeGoodsData data;

    public static class HomeGoodsData {
        public List<HomeGoodsInfo> hot;
        public String pageProduct;
        public String pageSupply;
    }

    public static class HomeGoodsInfo {
        public String end_time;
        public String picture_url;
        public String post_time;
        public String price;
        public String product_id;
        public String product_name;
        /**
         * price is a string while product_price is a double; they are separate fields and neither
         * is derived from the other.
         */
        public double product_price;
        public String product_price_unit;
        public String service_id;
        public String supply_id;
        public String supply_title;
        public String title;
        public String user_id;

        /**
         * Objects built through the constructor start with "10"; any later assignment, including
         * one from parsed data, replaces it.
         */
        public String min_order = "10";
    }

}
