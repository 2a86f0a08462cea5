/*
 * Holds one category name with its GoodsInfo product list. Both fields have getters and setters,
 * so the list can be filled or replaced after parsing.
 */
package com.norvavel.kdb.bean;

import java.util.List;

/**
 * One category of a mall store with its goods.
 */
public class GoodsListResponse {
    private String name;
    private List<GoodsInfo> product_list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GoodsInfo> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(List<GoodsInfo> product_list) {
        this.product_list = product_list;
    }
}
