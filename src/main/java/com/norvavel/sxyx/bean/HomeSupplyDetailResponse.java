/*
 * Holds one supply post's detail: product name, type and attributes, stock, minimum order,
 * deposit, delivery and return fields, a picture list, and the poster's user fields.
 */
package com.norvavel.sxyx.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeSupplyDetailResponse extends BaseResponse{

    public DemandDetailInfo data;

    /**
     * Shares the name DemandDetailInfo with the type in HomeDemandDetailResponse but is a separate
     * class that holds supply fields.
     */
    public static class DemandDetailInfo {
        public String box_quantity;
        public String supply_descript;
        public String user_id;
        public String source_address;
        public List<ImageInfo> pic_urls;
        public String color;
        public String product_id;
        public String accept_return;
        public String end_time;
        public String deliver_goods_date;
        public String post_time;
        public String unit;
        /**
         * A plain string with no default, unlike min_order in HomeGoodsResponse.HomeGoodsInfo.
         */
        public String min_order;
        public String product_name;
        public String product_type;
        public String store_number;
        public String deposit;
        public String min_cash;
        public String supply_id;
        public String user_headPicture_url;
        public String weight;
        public String user_phone;
        public String supply_title;
        public String volume;
        public String material;
        /**
         * package is a reserved word in Java, so SerializedName binds the JSON key package to
         * pack.
         */
        @SerializedName("package")
        public String pack;
        public String label_sys_id;
        public String price;
        public String size;
        public String user_name;
        public int collectStatus;
    }

    public class ImageInfo {
        public String thumbnail_pic;
    }
}
