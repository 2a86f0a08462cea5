/*
 * Holds one service post's detail: contact, job, email, pay and status fields, remarks, a picture
 * list, and the poster's user fields, with collectStatus as an int.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeServiceDetailResponse extends BaseResponse{

    public ServiceDetailInfo data;

    public static class ServiceDetailInfo {
        public String job;
        public String email;
        public String remark;
        public String title;
        public String count;
        public String hRRemark;
        public String user_headPicture_url;
        public String service_type;
        public String status;
        public String end_time;
        public String pay_type;
        public String user_phone;
        public String id;
        public String phone;
        public String payMoney;
        public String user_id;
        public List<ImageInfo> pic_urls;
        public String user_name;
        public String post_time;
        public String service_type_id;
        public String checkType;
        /**
         * The only primitive field, so it reads 0 when absent.
         */
        public int collectStatus;
    }

    /**
     * A non-static inner class, separate from the other ImageInfo types that share its name.
     */
    public class ImageInfo {
        public String thumbnail_pic;
    }
}
