/*
 * Holds interest choices as a list of lists, where each inner list is a group of entries with a
 * tag, ids, a type and selection flags.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class InterestResponse extends BaseResponse {

    public List<List<InterestInfo>> data;

    public static class InterestInfo {
        public String tag;
        public String domain_id;
        public String type_name;
        public int type;
        public int is_select;
        public int is_select_copy;//用于标记是否有改变.
    }

}
