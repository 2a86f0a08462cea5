/*
 * Holds one customer record with status, source, class, contact and timing fields as strings. It
 * also holds a list of file names and a list of linkmen, each with a name, an id and a phone.
 */
package com.norvavel.sxyx.bean;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailResponse extends BaseResponse {


    public CustomerDetailInfo data;

    public static class CustomerDetailInfo {

        public String cus_id;
        public String cus_cards;
        public String cus_final;
        public String cus_country;
        public String cus_full_name;
        public String cus_coop_type;
        /**
         * Declared as ArrayList, not List, so any value assigned to it must be an ArrayList.
         */
        public ArrayList<String> cus_file_name;
        public String cus_class;
        public String cooperate_time;
        public String cus_source;
        public String cus_photo;
        /**
         * cus_final, cus_finalday and cus_finalmonth are separate strings; nothing here derives
         * one from another.
         */
        public String cus_finalday;
        public String cus_tel;
        public String cus_finalmonth;
        public String cus_head_pic;
        public String cus_status;
        public List<Linkman> linkman;
    }

    public static class Linkman {

        public String cusl_name;
        public String cusl_id;
        public String cusl_tel;
    }
}
