/*
 * Holds the parsed reply listing the user's bound shops. code and msg have no getters, so only
 * data is read. Each DataBean gives a shop's id, nickname, today's order money and order count as
 * strings, plus the is_cur_shop flag.
 */
package com.norvavel.kdb.bean;

import java.util.List;

/**
 * Whole body of the bound shop list; is_cur_shop is 1 for the shop in use.
 */
public class MyShopBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String shop_uid_nickname;
        private String today_order_money;
        private String today_order_num;
        private int is_cur_shop;

        public String getId() {
            return id;
        }

        public String getShop_uid_nickname() {
            return shop_uid_nickname;
        }

        public String getToday_order_money() {
            return today_order_money;
        }

        public String getToday_order_num() {
            return today_order_num;
        }

        public int getIs_cur_shop() {
            return is_cur_shop;
        }
    }
}
