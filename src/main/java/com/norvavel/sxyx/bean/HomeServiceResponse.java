/*
 * Lists service posts in summary form, mixing service fields (type, pay, status, check type) with
 * product and supply fields (product_type, price, supply_id).
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeServiceResponse extends BaseResponse {

    public List<ServiceInfo> data;

    public static class ServiceInfo {
        public List<ImageInfo> pic_urls;
        public String post_id;
        public String remark;
        public String end_time;
        public String user_headPicture_url;
        public String user_phone;
        public String id;
        public String payMoney;
        public String user_id;
        public String user_name;
        public String post_time;
        /**
         * service_type_id is an int here but a String in
         * HomeServiceDetailResponse.ServiceDetailInfo and HomeHotServiceInfo.
         */
        public int service_type_id;
        public String title;
        public String count;
        public String supply_id;
        public String product_type_one;
        public String price;
        public String product_type;
        public String status;
        /**
         * pic_url is a single string that sits beside the pic_urls list.
         */
        public String pic_url;
        public String pay_type;
        public String phone;
        public String service_type;
        public String hRRemark;
        public String checkType;
    }

    public class ImageInfo {
        public String thumbnail_pic;
    }
}
