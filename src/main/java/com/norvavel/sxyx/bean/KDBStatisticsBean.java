/*
 * Holds six values for today, order money, order total and customer total, each paired with a
 * percent value, behind private fields with plain getters and setters. Unlike most replies in this
 * package it does not extend BaseResponse, so it carries no status fields. All six values are kept
 * as text, so any display or comparison uses them as given or parses them first.
 */
package com.norvavel.sxyx.bean;

/**
 * 看单宝今日统计Bean
 */
public class KDBStatisticsBean {
    private String today_order_money;
    /**
     * Kept as text in whatever form it arrives; nothing here adds a percent sign or checks the
     * range.
     */
    private String today_order_money_percent;
    private String today_order_total;
    private String today_order_total_percent;
    private String today_customer_total;
    private String today_customer_total_percent;

    public String getToday_order_money() {
        return today_order_money;
    }

    public void setToday_order_money(String today_order_money) {
        this.today_order_money = today_order_money;
    }

    public String getToday_order_money_percent() {
        return today_order_money_percent;
    }

    public void setToday_order_money_percent(String today_order_money_percent) {
        this.today_order_money_percent = today_order_money_percent;
    }

    public String getToday_order_total() {
        return today_order_total;
    }

    public void setToday_order_total(String today_order_total) {
        this.today_order_total = today_order_total;
    }

    public String getToday_order_total_percent() {
        return today_order_total_percent;
    }

    public void setToday_order_total_percent(String today_order_total_percent) {
        this.today_order_total_percent = today_order_total_percent;
    }

    public String getToday_customer_total() {
        return today_customer_total;
    }

    public void setToday_customer_total(String today_customer_total) {
        this.today_customer_total = today_customer_total;
    }

    public String getToday_customer_total_percent() {
        return today_customer_total_percent;
    }

    public void setToday_customer_total_percent(String today_customer_total_percent) {
        this.today_customer_total_percent = today_customer_total_percent;
    }
}
