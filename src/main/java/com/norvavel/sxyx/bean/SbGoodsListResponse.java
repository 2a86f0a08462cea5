/*
 * Pairs a date string with a list of goods entries from MyGoodsResponse.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class SbGoodsListResponse {

    public String date;
    public List<MyGoodsResponse.MyGoodsInfo> list;

}
