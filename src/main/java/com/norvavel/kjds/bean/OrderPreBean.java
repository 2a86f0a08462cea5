/*
 * Holds the server's price preview, with sum, freight and tax as text. Order is a writable line of
 * an order request and is filled through its setters.
 */
package com.norvavel.kjds.bean;

/**
 * The price preview of an order; Order is one line sent to the server.
 */
public class OrderPreBean {
    private String sum;
    private String logistics;
    private String tax;

    public String getSum() {
        return sum;
    }

    public String getLogistics() {
        return logistics;
    }

    public String getTax() {
        return tax;
    }

    /**
     * Every field is a string with a setter. pid and scid have the same names as in
     * ShoppingCartBean.DataBean, where pid is the spec price id and scid the cart line id.
     */
    public static class Order {
        private String gid;
        private String pid;
        private String num;
        private String scid;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getScid() {
            return scid;
        }

        public void setScid(String scid) {
            this.scid = scid;
        }
    }
}
