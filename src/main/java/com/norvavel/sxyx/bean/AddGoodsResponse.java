/*
 * Carries the id and product_name returned in a reply's data object.
 */
package com.norvavel.sxyx.bean;

public class AddGoodsResponse extends BaseResponse{

    public AddGoodsInfo data;

    public static class AddGoodsInfo {
        public String id;
        public String product_name;
    }
}
