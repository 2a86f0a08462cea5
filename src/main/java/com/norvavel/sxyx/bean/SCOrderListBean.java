package com.norvavel.sxyx.bean;

import com.norvavel.kdb.bean.OrderDetailsBean;

import java.util.List;

/**
 * One page of mall orders, with the number of orders still waiting to be sent.
 */
public class SCOrderListBean {
    private List<OrderDetailsBean> data;
    /**
     * A string as sent; it must be parsed before any arithmetic.
     */
    private String unsend_number;

    public List<OrderDetailsBean> getData() {
        return data;
    }

    public String getUnsend_number() {
        return unsend_number;
    }
}
