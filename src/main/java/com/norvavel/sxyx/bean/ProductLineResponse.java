/*
 * Reply of the product line call: the shared BaseResponse fields plus a list of lines, each with
 * an id and a class name.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 产品线列表（GETPRODUCTLINE）
 */
public class ProductLineResponse extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String class_name;

        public String getId() {
            return id;
        }

        public String getClass_name() {
            return class_name;
        }
    }
}
