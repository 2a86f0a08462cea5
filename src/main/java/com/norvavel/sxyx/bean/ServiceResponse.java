/*
 * Describes a service home page: product type groups that each hold a list of service items, a
 * pair of top images, and one newest post. The newest post uses the same item type as the grouped
 * lists.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ServiceResponse extends BaseResponse {

    public ServiceData data;

    public static class ServiceData {

        public List<ServiceGoods> products_type;
        public ServiceTopImage home_icon;
        public ServiceGoodsInfo post_new;
    }

    public static class ServiceGoods {

        public String id;
        public String type_name;
        public List<ServiceGoodsInfo> products;
    }

    public static class ServiceTopImage {

        public String id;
        public String left_icon;
        public String right_icon;
    }

    public static class ServiceGoodsInfo {

        public String service_id;
        public String title;
        public String picture_url;
    }

}
