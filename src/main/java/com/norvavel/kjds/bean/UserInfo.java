/*
 * Holds a status code and the account summary: balance, points, referee and history counts as
 * text, and four order counts as ints.
 */
package com.norvavel.kjds.bean;

/**
 * The shop account summary of the Mine tab.
 */
public class UserInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String money;
        private String integral;
        private String refereenum;
        private String historynum;
        /**
         * The four order counts are ints and need no parsing, unlike the string counts above. Each
         * one starts at 0 when unset.
         */
        private int paynum;
        private int receiptnum;
        private int commentnum;
        private int refundnum;

        public String getMoney() {
            return money;
        }

        public String getIntegral() {
            return integral;
        }

        public String getRefereenum() {
            return refereenum;
        }

        public String getHistorynum() {
            return historynum;
        }

        public int getPaynum() {
            return paynum;
        }

        public int getReceiptnum() {
            return receiptnum;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public int getRefundnum() {
            return refundnum;
        }
    }
}
