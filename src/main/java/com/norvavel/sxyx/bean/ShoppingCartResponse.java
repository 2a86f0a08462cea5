/*
 * Describes a shopping cart: a customer header with totals and contact people, and a list of
 * shops. Each shop has its own contact details, a file list and products. Each product carries
 * price, unit, size, weight, volume, audio note fields, a picture list and an int count.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ShoppingCartResponse extends BaseResponse {

    public ShoppingCartData data;

    public static class ShoppingCartData {
        public ShoppingCartHead cus;
        public List<ShoppingCartShop> shop;
    }

    /**
     * Summary for the customer. shop_count, product_total_count and times are ints, while the
     * other fields are strings.
     */
    public static class ShoppingCartHead {
        public String cus_id;
        public String cus_full_name;
        public String cus_country;
        public String cus_cards;
        public String cus_tel;
        public String cus_head_pic;
        public String cus_status;
        public int shop_count;
        public int product_total_count;
        public int times;
        public List<Linkman> linkman;
    }

    public static class Linkman {
        public String cusl_id;
        public String cusl_name;
        public String cusl_tel;
    }

    /**
     * One supplier's part of the cart. Its product_count is a string, unlike the int count on each
     * product.
     */
    public static class ShoppingCartShop {
        public String supplier_id;
        public String cus_full_name;
        public String cus_cards;
        public String cus_addr;
        public String product_count;
        public String link_name;
        public String link_phone;
        public String link_phone_two;
        public String link_email;
        public String link_creattime;
        public List<ShoppingCartProduct> products;
        public List<String> cus_file;
    }

    public static class ShoppingCartProduct {
        public String price;
        public String unit;
        public String name;
        public String material;
        public String product_id;
        public String supplier_id;
        public String supplier_code;
        public String remark;
        public String box_quantity;
        public String shop_car_id;
        public String size;
        public String weight;
        public String volume;
        /**
         * Audio note fields for the product, all kept as strings, including the time values.
         */
        public String audio_path;
        public String audio_time;
        public String audio_addtime;
        public String audio_title;
        public List<String> pic;
        public String shop;
        public String color;
        public int count;
    }

}
