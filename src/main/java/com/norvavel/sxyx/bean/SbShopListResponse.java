/*
 * Pairs a date string with a list of shop entries from MyShopResponse.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class SbShopListResponse {
    public String date;
    public List<MyShopResponse.MyShopInfo> list;

}
