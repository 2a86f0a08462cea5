/*
 * Holds one order for the order list: id, number, int state, payment text and a light goods list
 * with picture, count, title, price and spec text.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * An order of the order list.
 */
public class KJDSOrderListBean {
    private String id;
    private String number;
    /**
     * state is an int here but a string in OrderDetailsBean, so the same order's state has to be
     * compared differently in the two places.
     */
    private int state;
    private String payment;
    private List<GoodsBean> goods;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public int getState() {
        return state;
    }

    public String getPayment() {
        return payment;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public static class GoodsBean {
        private String pic;
        /**
         * num is an int, unlike the string counts in the other order beans.
         */
        private int num;
        private String title;
        private String price;
        private String attrs;

        public String getPic() {
            return pic;
        }

        public int getNum() {
            return num;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getAttrs() {
            return attrs;
        }
    }
}
