/*
 * Defines only nested types; the outer class has no fields, so lists are typed with
 * KJDSOrderBean.DataBean directly. Each DataBean is an order with id, number and goods. Each
 * GoodsBean is one bought line with its own id, goods id gid, spec text, count, state and owning
 * order id oid.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * Orders for evaluation and refund lists; a refund row is an order goods with its order id oid.
 */
public class KJDSOrderBean {

    public static class DataBean {
        private String id;
        private String number;
        private List<GoodsBean> goods;

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * id is this order line's own id and gid is the goods it refers to. oid repeats the owning
         * order's id, so a refund row can be used alone without its DataBean.
         */
        public static class GoodsBean {
            private String id;
            private String gid;
            private String title;
            private String price;
            private String pic;
            private String attrs;
            /**
             * num and state are strings here, while KJDSOrderListBean keeps num as an int; parse
             * them before doing arithmetic.
             */
            private String num;
            private String state;
            private String oid;

            public String getId() {
                return id;
            }

            public String getGid() {
                return gid;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getPic() {
                return pic;
            }

            public String getAttrs() {
                return attrs;
            }

            public String getNum() {
                return num;
            }

            public String getState() {
                return state;
            }

            public String getOid() {
                return oid;
            }
        }
    }
}
