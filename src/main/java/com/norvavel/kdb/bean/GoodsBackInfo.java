/*
 * Extends BaseResponse with one GoodsInfo held in the field res_back_info.
 */
package com.norvavel.kdb.bean;

import com.norvavel.sxyx.bean.BaseResponse;

public class GoodsBackInfo extends BaseResponse {
    public GoodsInfo res_back_info;
}
