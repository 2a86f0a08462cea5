/*
 * Groups recommended products into top and bottom lists, plus a list of app entries. Every product
 * field, including prices, counts, sizes and flags, is kept as a string, so callers must parse
 * numbers themselves and handle text that is not numeric.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class RecommendResponse extends BaseResponse {

    public RecommendData data;

    public static class RecommendData {

        public List<RecommendInfo> top;
        public List<RecommendInfo> bottom;
        /**
         * Shares its element type with RecommendAppResponse, so changing that class changes this
         * list too.
         */
        public List<RecommendAppResponse.RecommendAppInfo> appInfoList;
    }

    /**
     * One product, together with its owner's id, name and head picture link.
     */
    public static class RecommendInfo {

        public String user_id;
        public String product_material;
        public String product_picture_three;
        public String product_source_type;
        public String product_yesterday_count;
        public String product_length;
        public String product_price_unit;
        public String product_inventory_unit;
        public String product_size_unit;
        public String user_name;
        public String product_model;
        public String product_isorder;
        public String product_category;
        public String product_price;
        public String product_weight;
        public String product_code;
        public String product_isgrounding;
        public String product_name;
        public String product_standard;
        public String product_desc;
        public String product_color;
        public String product_width;
        public String product_inventory_number;
        public String product_today_count;
        public String product_total_count;
        public String product_isrequire;
        public String user_headPicture_url;
        public String product_picture_one;
        public String product_id;
        public String product_min_number;
        public String product_one_number;
        public String product_picture_two;
        public String product_higth;
    }

}
