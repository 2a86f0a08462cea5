/*
 * Holds two lists of search entries, one for hot searches and one for history, and each entry
 * pairs a keyword with a search count. The outer class and the nested entry class both implement
 * Serializable, so a filled response can be serialized as a whole.
 */
package com.norvavel.kdb.bean;

import java.io.Serializable;
import java.util.List;

public class SCHotSearchResponse implements Serializable {

    public List<HotListInfo> hot_search_list;

    public List<HotListInfo> history_search_list;

    public List<HotListInfo> getHot_search_list() {
        return hot_search_list;
    }

    public void setHot_search_list(List<HotListInfo> hot_search_list) {
        this.hot_search_list = hot_search_list;
    }

    public List<HotListInfo> getHistory_search_list() {
        return history_search_list;
    }

    public void setHistory_search_list(List<HotListInfo> history_search_list) {
        this.history_search_list = history_search_list;
    }

    /**
     * Stays Serializable because the outer class holds lists of it, and an element that could not
     * be serialized would make serializing the whole response fail.
     */
    public static class HotListInfo implements Serializable{

        public String search_key;       //搜索关键字
        private int search_number;         //搜索次数

        public String getSearch_key() {
            return search_key;
        }

        public void setSearch_key(String search_key) {
            this.search_key = search_key;
        }

        public int getSearch_number() {
            return search_number;
        }

        public void setSearch_number(int search_number) {
            this.search_number = search_number;
        }
    }
}
