/*
 * Holds a status code and one full order: state, number, pay type, amounts, time, the delivery
 * AddressBean and a goods list. All amounts are kept as strings, so any sum must parse them first.
 * Only GoodsBean is Serializable, so a single goods line with its refund fields can be passed on
 * alone, while the order itself cannot be serialized.
 */
package com.norvavel.kjds.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order with its address and goods.
 */
public class OrderDetailsBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String state;
        private String number;
        private String paytype;
        /**
         * payment, money, logistics and tax are separate text amounts, and nothing in this class
         * checks that they add up.
         */
        private String payment;
        private String money;
        private String logistics;
        private String tax;
        /**
         * addtime is seconds since the epoch as text, the form DateUtils.toYMD converts.
         */
        private String addtime;
        /**
         * The address is an AddressBean, which is itself Serializable, but the enclosing DataBean
         * is not.
         */
        private AddressBean address;
        private List<GoodsBean> goods;

        public String getId() {
            return id;
        }

        public String getState() {
            return state;
        }

        public String getNumber() {
            return number;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getPayment() {
            return payment;
        }

        public String getMoney() {
            return money;
        }

        public String getLogistics() {
            return logistics;
        }

        public String getTax() {
            return tax;
        }

        public String getAddtime() {
            return addtime;
        }

        public AddressBean getAddress() {
            return address;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * Serializable so that one goods line can be passed on by itself; all of its fields are
         * strings, so they serialize directly.
         */
        public static class GoodsBean implements Serializable {
            private String id;
            private String gid;
            private String title;
            private String attrs;
            private String price;
            private String num;
            private String pic;
            private String state;
            /**
             * refundreason and refundbak belong to the line, as state does, so each goods of one
             * order carries its own values.
             */
            private String refundreason;
            private String refundbak;

            public String getId() {
                return id;
            }

            public String getGid() {
                return gid;
            }

            public String getTitle() {
                return title;
            }

            public String getAttrs() {
                return attrs;
            }

            public String getPrice() {
                return price;
            }

            public String getNum() {
                return num;
            }

            public String getPic() {
                return pic;
            }

            public String getState() {
                return state;
            }

            public String getRefundreason() {
                return refundreason;
            }

            public String getRefundbak() {
                return refundbak;
            }
        }
    }
}
