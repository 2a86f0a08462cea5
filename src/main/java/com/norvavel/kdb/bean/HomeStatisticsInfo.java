/*
 * Holds three figures as strings: an order count, a money total and a customer id count.
 */
package com.norvavel.kdb.bean;

public class HomeStatisticsInfo {
    public String order_count;
    public String total_money_count;
    public String customer_id_count;
}
