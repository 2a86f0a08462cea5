/*
 * Holds a status code and the cart lines. Unlike most beans here, each DataBean is Serializable
 * and has a setter for every field. That lets a line be built or changed on the client and passed
 * on whole. The check flag marks a selected line and starts false.
 */
package com.norvavel.kjds.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cart lines; id is the goods id, pid the spec price id, scid the cart line id.
 */
public class ShoppingCartBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * This class is Serializable while the outer class is not, so lines can be passed on one by
     * one or as a list without the code.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String pid;
        private String scid;
        /**
         * num and price are strings, so a line total needs both parsed. For example, num "2" and
         * price "9.90" give 19.80.
         */
        private String num;
        private String price;
        private String title;
        /**
         * pics is a list here, unlike the single pics string in GoodsBean.
         */
        private List<String> pics;
        private String attrs;
        /**
         * check holds client selection state and starts false. There is no count of checked lines,
         * so one has to be found by walking data.
         */
        private boolean check;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getScid() {
            return scid;
        }

        public void setScid(String scid) {
            this.scid = scid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getPics() {
            return pics;
        }

        public void setPics(List<String> pics) {
            this.pics = pics;
        }

        public String getAttrs() {
            return attrs;
        }

        public void setAttrs(String attrs) {
            this.attrs = attrs;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
