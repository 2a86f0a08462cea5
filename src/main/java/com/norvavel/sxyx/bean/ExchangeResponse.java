/*
 * Lists exchange records in summary form: the same fields as
 * ExchangeDetailResponse.ExchangeDetailInfo minus assessor, bankadd, tel, pics and workflow.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ExchangeResponse extends BaseResponse {


    public List<ExchangeInfo> data;
    /**
     * Hides BaseResponse.msg, so msg read through this class is this field, while a BaseResponse
     * reference reads the inherited one. Being transient, it is skipped by serializers that honor
     * that modifier, such as Gson by default, so it stays null.
     */
    public transient String msg;

    public static class ExchangeInfo {

        public String id;
        public String cus_name;
        public String apply_company;
        public long complete;
        public String mtype;
        public String ucenterid;
        public String money;
        public String yw_applyuname;
        public long launch;
        public String yw_state;
        public String name;
        public String yw_number;
        public String number;
        public String bankname;
        public String banknum;
        public String type;
    }
}
