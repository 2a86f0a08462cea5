/*
 * Holds one page of reviews for a goods: the review count and mean star as strings, and a list of
 * entries. Each entry has reviewer id, anonymity flag, stars, text, chosen spec text, time, shop
 * reply and photo links.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * A page of a goods' reviews with their count and average star.
 */
public class EvaluteBean {
    /**
     * Count and average are strings, so callers must parse them before doing arithmetic; a null or
     * non-numeric value fails at that point, not here.
     */
    private String total;
    private String star;
    private List<DataBean> data;

    public String getTotal() {
        return total;
    }

    public String getStar() {
        return star;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String ucenterid;
        /**
         * anonymous is a string flag, not a boolean; no value of it is checked here.
         */
        private String anonymous;
        private String star;
        private String content;
        private String attrs;
        /**
         * addtime is seconds since the epoch as text, which is the input DateUtils.toYMD takes.
         */
        private String addtime;
        private String reply;
        private List<String> photos;

        public String getUcenterid() {
            return ucenterid;
        }

        public String getAnonymous() {
            return anonymous;
        }

        public String getStar() {
            return star;
        }

        public String getContent() {
            return content;
        }

        public String getAttrs() {
            return attrs;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getReply() {
            return reply;
        }

        public List<String> getPhotos() {
            return photos;
        }
    }
}
