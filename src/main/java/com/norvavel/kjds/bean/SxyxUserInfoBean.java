/*
 * Holds a status code and a reviewer's display name and head picture link.
 */
package com.norvavel.kjds.bean;

/**
 * The public profile of a reviewer.
 */
public class SxyxUserInfoBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * getData() is null until data is set, so check it before reading the name or picture.
     */
    public static class DataBean {
        private String user_name;
        private String user_headPicture_url;

        public String getUser_name() {
            return user_name;
        }

        public String getUser_headPicture_url() {
            return user_headPicture_url;
        }
    }
}
