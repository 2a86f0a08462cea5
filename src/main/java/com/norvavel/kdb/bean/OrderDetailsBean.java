/*
 * Holds a parsed mall order. Money amounts (total, paid, unpaid) are kept as strings, while
 * status, pay status, pay type, sys_cid and total count are ints. Fields are reachable only
 * through getters, so a bean gets its values only from deserialization. The order, its lines and
 * their images all implement Serializable, so the whole tree can go into an Intent extra as one
 * object.
 */
package com.norvavel.kdb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One mall order with its goods, as the order detail and order list endpoints return it.
 * Passed between screens as a Serializable extra.
 */
public class OrderDetailsBean implements Serializable {
    private String id;
    private String order_no;
    private int status;
    private int pay_status;
    private int pay_type;
    private String total_money;
    private String payed;
    private String unpayed;
    private String serial_number;
    private String telephone;
    private String shop_name;
    private int sys_cid;
    private int total_num;
    /**
     * One entry per ordered product line; total_num is a separate value and is not computed from
     * these entries here.
     */
    private List<OrderDetailBean> order_detail;

    public String getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getStatus() {
        return status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getPayed() {
        return payed;
    }

    public String getUnpayed() {
        return unpayed;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getShop_name() {
        return shop_name;
    }

    public int getSys_cid() {
        return sys_cid;
    }

    public int getTotal_num() {
        return total_num;
    }

    public List<OrderDetailBean> getOrder_detail() {
        return order_detail;
    }

    /**
     * One ordered line: product id and count are ints; name, size and untax price are strings.
     * defaultImg and product_imgs both carry picture addresses.
     */
    public static class OrderDetailBean implements Serializable {
        private int product_id;
        private int product_num;
        private String name;
        private String size;
        private String untax_price;
        private String defaultImg;
        private List<ProductImgsBean> product_imgs;

        public int getProduct_id() {
            return product_id;
        }

        public int getProduct_num() {
            return product_num;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getUntax_price() {
            return untax_price;
        }

        public String getDefaultImg() {
            return defaultImg;
        }

        public List<ProductImgsBean> getProduct_imgs() {
            return product_imgs;
        }

        /**
         * This type must also be Serializable: otherwise serializing an order that holds image
         * entries would throw NotSerializableException.
         */
        public static class ProductImgsBean implements Serializable {
            private String img;

            public String getImg() {
                return img;
            }
        }
    }
}
