/*
 * Groups per-product statistics into a list of item rows and one summary that holds an order count
 * and a money total, both as strings.
 */
package com.norvavel.kdb.bean;

import java.util.List;

public class GoodsStatistics {

    public List<GoodsStatisticsInfo> items;
    public GoodsStatisticsSummary summary;

    public static class GoodsStatisticsInfo{
        public String product_no;
        public String product_name;
        public String gross_profit;
        public String gross_rate;
        public int product_num_count;
        public int order_count;
        public String total_money_count;
        public String total_cost_money_count;
        public String customer_name;
        /**
         * percent is the only float in a row; nothing in this class computes it, so it holds
         * whatever value was assigned from outside.
         */
        public float percent;
    }
    public static class GoodsStatisticsSummary{
        public String order_count;
        public String total_money_count;
    }
}
