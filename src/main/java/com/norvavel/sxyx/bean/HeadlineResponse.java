/*
 * Holds two lists of string lists, title and type, in a private data object reached through
 * getters and setters.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HeadlineResponse extends BaseResponse {



    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Both are nested lists; nothing here checks that title and type have matching shapes or
         * lengths.
         */
        private List<List<String>> title;
        private List<List<String>> type;

        public List<List<String>> getTitle() {
            return title;
        }

        public void setTitle(List<List<String>> title) {
            this.title = title;
        }

        public List<List<String>> getType() {
            return type;
        }

        public void setType(List<List<String>> type) {
            this.type = type;
        }
    }
}
