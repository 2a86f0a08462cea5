/*
 * Models the reply listing the user's own publications as a flat data list of ServiceInfo. Each
 * entry has text fields for titles, quantities and dates, plus int codes for review state, publish
 * state and status.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 管理我发布的接口
 */
public class ManagePublishResponse extends BaseResponse {

    public List<ServiceInfo> data;

    public static class ServiceInfo {
        //发布id
        public String publish_id;
        //业务类型
        public String service_type;
        //业务类型Id
        public String service_type_id;
        //产品类型
        public String product_type;

        public String hRRemark;
        //标题
        public String title;
        public String user_id;
        //发布时间
        public String post_time;
        //发布数量
        public String post_number;
        //获取数量
        public String count;
        //交货时间
        public String end_time;
        //要求
        public String remark;
        //最小起订(kg)
        public String min_order;
        public String job;
        //审核状态
        public int check_status;

        //判断是否有权限修改发布、查看详情（1：已封闭、2：已关闭  不能点击进去，3：进行中可以点击进去）
        public int publish_type;

        //1待审核，2.通过，3.未通过
        public int status;

        public String image;


        /**
         * Held as a String, so any amount must be parsed by the caller before use; nothing here
         * fills or checks it.
         */
        public String payMoney;

    }


}
