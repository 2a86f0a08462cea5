/*
 * Holds one exchange record with applicant, bank, amount and state fields. It also holds a list of
 * picture strings, a list of assessors, and a workflow list of name and job pairs.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ExchangeDetailResponse extends BaseResponse {

    /**
     * Declares its own msg, which hides BaseResponse.msg; being transient, it is left null and the
     * reply's msg goes to BaseResponse.msg.
     */
    public ExchangeDetailInfo data;
    public transient String msg;

    public static class ExchangeDetailInfo {
        public String name;
        public String id;
        public String yw_number;
        public String ucenterid;
        /**
         * launch and complete are longs and read 0 when absent. yw_state is an int here but a
         * String in ExchangeResponse.ExchangeInfo.
         */
        public long launch;
        public String mtype;
        public List<SbAssessor> assessor;
        public String bankname;
        public String bankadd;
        public String tel;
        public List<String> pics;
        public List<SbWorkflow> workflow;
        public int yw_state;
        public String money;
        public String number;
        public String banknum;
        public String cus_name;
        public long complete;
        public String type;
        public String apply_company;
        public String yw_applyuname;
    }

    /**
     * belong points back to an ExchangeDetailInfo; nothing here keeps it equal to the record whose
     * assessor list holds this entry.
     */
    public static class SbAssessor {
        public ExchangeDetailInfo belong;
        public String as_op;
        public String as_state;
        public String as_assessortime;
        public String as_role;
    }

    public static class SbWorkflow {
        public String name;
        public String job;
    }
}
