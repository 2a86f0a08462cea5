/*
 * Models an order-detail reply as a tree: data holds one customer head and a list of shops, each
 * shop has its contact fields and a list of products, and the head has a list of contacts. Counts
 * differ in type, text on shops but int on products and on the head, so an int left unset stays at
 * Java's default 0 rather than null.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class IntentionOrderDetailResponse extends BaseResponse {
    public IntentionOrderDetailData data;

    public static class IntentionOrderDetailData {
        public List<IntentionOrderDetailShop> shop;
        public IntentionOrderDetailHead cus;
    }

    public static class IntentionOrderDetailShop {
        public String link_name;
        public String link_phone;
        public String link_phone_two;
        public String link_email;
        public String link_creattime;
        public String cus_full_name;
        public String cus_addr;
        public String cus_cards;
        public String supplier_id;
        public String product_count;

        /**
         * Each shop's own product list; product_count above is separate text, and nothing here
         * ties it to the size of this list.
         */
        public List<IntentionOrderDetailProduct> products;
    }

    public static class IntentionOrderDetailProduct {

        public String weight;
        public String name;
        public String product_id;
        public String wish_mess_id;
        public String supplier_id;
        public String supplier_code;
        /**
         * An int, unlike the text fields around it, so it stays 0 when not set.
         */
        public int count;
        public List<String> pic;
        public String color;
        public String size;
        public String material;
        public String price;
        public String unit;
        public String remark;
        public String box_quantity;
        public String volume;
    }

    public static class IntentionOrderDetailHead {
        public String cus_full_name;
        public String cus_cards;
        public String cus_tel;
        public String cus_country;
        public int product_total_count;
        public int shop_count;
        public String cus_id;
        public String cus_head_pic;
        public String cus_status;
        /**
         * An int here, while the field with the same name in
         * IntentionOrderResponse.IntentionOrderInfo is a String.
         */
        public int times;

        public List<Linkman> linkman;
    }

    public static class Linkman {
        public String cusl_id;
        public String cusl_name;
        public String cusl_tel;
        public String cusl_wx;
        public String cusl_qq;
        public String cusl_cusid;
        public String cusl_birthday;
    }
}
