/*
 * Describes a supply home page: type groups with item lists, a pair of top images, a list of
 * most-scanned supply items, and one newest post. All of them share the same item type, which
 * holds an id, a picture link and a title.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class SupplyResponse extends BaseResponse {

    public SupplyData data;

    public static class SupplyData {

        public List<SupplyGoods> products_type;
        public SupplyTopImage home_icon;
        public List<SupplyGoodsInfo> biggest_scan_supply;
        public SupplyGoodsInfo post_new;
    }

    public static class SupplyGoods {

        public String id;
        public String type_name;
        public List<SupplyGoodsInfo> products;
    }

    public static class SupplyTopImage {

        public String id;
        public String left_icon;
        public String right_icon;
    }

    public static class SupplyGoodsInfo {

        public String supply_id;
        public String picture_url;
        public String supply_title;
    }

}
