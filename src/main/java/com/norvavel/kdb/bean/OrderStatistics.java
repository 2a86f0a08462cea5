/*
 * Holds order statistics: a list of labelled rows with order, money, quantity and customer counts,
 * one more row of the same type in max_money_item, and an overall summary. Every figure is a
 * string.
 */
package com.norvavel.kdb.bean;

import java.util.List;

public class OrderStatistics {

    public List<OrderStatisticsInfo> items;
    public OrderStatisticsInfo max_money_item;
    public OrderStatisticsSummary summary;

    public static class OrderStatisticsInfo{
        public String order_count;
        public String total_money_count;
        public String total_num_count;
        public String customer_id_count;
        public String label;
    }
    public static class OrderStatisticsSummary{
        public String order_count;
        public String customer_id_count;
        public String total_money_count;
        public String total_num_count;
    }
}
