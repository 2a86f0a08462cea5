/*
 * Holds four integer totals: collection, order, payment log and amount.
 */
package com.norvavel.sxyx.bean;

public class StatisticResponse extends BaseResponse {

    public StatisticInfo data;

    public static class StatisticInfo {
        public int collection;
        public int ordernum;
        public int paylognum;
        public int amount;
    }

}
