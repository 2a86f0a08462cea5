/*
 * Holds one demand post's detail: category levels, spec, color, material, quantity, delivery time,
 * poster fields and a picture list. It adds a trade object with payment, port and shipping fields,
 * and int trade_type and collectStatus.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeDemandDetailResponse extends BaseResponse{

    public DemandDetailInfo data;

    public static class DemandDetailInfo {
        public String user_id;
        public List<ImageInfo> pic_urls;
        public String deliveryTime;
        public String user_headPicture_url;
        public String post_time;
        public String remark;
        public String post_id;
        public String post_color;
        public String product_type_three;
        public String post_material;
        public String user_name;
        public String user_phone;
        public String post_spec;
        public String post_title;
        public String product_type_two;
        public String product_type_one;
        public String post_number;
        public String label_sys_id;
        public int trade_type;
        /**
         * trade_type and collectStatus read 0 when absent.
         */
        public int collectStatus;
        public Trade trade;
    }

    /**
     * ImageInfo and Trade are non-static inner classes, while DemandDetailInfo is static, so
     * creating either of them with new needs a HomeDemandDetailResponse instance.
     */
    public class ImageInfo {
        public String thumbnail_pic;
    }

    public class Trade {
        public String pay_method;
        public String port_start;
        public String port_end;
        public String budget;
        public String post_method;
        public String defray_method;
        public String post_address;
    }
}
