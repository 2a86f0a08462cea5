/*
 * Models the reply that lists logistics orders. The response holds a LogisticsData whose own data
 * field is the list, so each LogisticsInfo row is reached through response.data.data, and every
 * row field is a String.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 短运订单
 */
public class LogisticsResponse extends BaseResponse {

    public LogisticsData data;

    public static class LogisticsData {
        public List<LogisticsInfo> data;
    }

    public static class LogisticsInfo {

        //运单编号
        public String bnote_id;

        //离港状态
        public String bnote_rloaddate;

        //离港时间
        public String bnote_fsailingdate;
        public String bnote_fportdate;

        //始发港
        public String bnote_sport;

        //目的港
        public String bnote_eport;

        //船公司
        public String bnote_shipcompany;

        //提单号
        public String bnote_billnum;

        //服务商品
        public String bnote_service;

        //箱  型
        public String bnote_boxtype;

        //箱  态
        public String bnote_arktype;

        //铅封号
        public String bnote_sealingnum;

        //商务特征
        public String bnote_busfeature;

        public String u_tel;

        /**
         * Carried on each row rather than on LogisticsData, and held as text, so it must be parsed
         * before any numeric use.
         */
        public String total;


    }

}
