/*
 * Wraps a list of GoodsInfo objects under a single field named data.
 */
package com.norvavel.kdb.bean;

import java.util.List;

public class GoodsList {
     public List<GoodsInfo> data;
}
