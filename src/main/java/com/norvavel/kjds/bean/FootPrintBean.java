/*
 * Holds a status code and a list of viewed goods, each with its picture list, title, price and
 * view date.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * Viewed goods; the id is the goods id.
 */
public class FootPrintBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private List<String> pics;
        private String title;
        private String price;
        /**
         * adddate is "yyyy-MM-dd" text, the form that DateUtils.isSameDay, IsToday and IsYesterday
         * read.
         */
        private String adddate;
        /**
         * check is the only field with a setter, so it holds a selection made on the client. It
         * starts false.
         */
        private boolean check;

        public String getId() {
            return id;
        }

        public List<String> getPics() {
            return pics;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getAdddate() {
            return adddate;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
