/*
 * Holds a status code and a single review, not a list: stars, text, shop reply, spec text, time
 * and photos.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * The user's own review of a bought goods.
 */
public class MyEvaluteBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * star is text, so parse it before passing it to RatingBar.setStar, which takes a float.
         */
        private String star;
        private String content;
        private String reply;
        private String attrs;
        /**
         * addtime is seconds since the epoch as text, the input DateUtils.toYMD expects.
         */
        private String addtime;
        private List<String> photos;

        public String getStar() {
            return star;
        }

        public String getContent() {
            return content;
        }

        public String getReply() {
            return reply;
        }

        public String getAttrs() {
            return attrs;
        }

        public String getAddtime() {
            return addtime;
        }

        public List<String> getPhotos() {
            return photos;
        }
    }
}
