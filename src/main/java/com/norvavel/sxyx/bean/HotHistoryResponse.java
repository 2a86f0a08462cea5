/*
 * Wraps a reply whose data carries two lists, listHistory and list, of the same entry type, and
 * each entry holds only a classify_name.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HotHistoryResponse extends BaseResponse {
    public HotData data;

    public static class HotData {
        public List<HotListInfo> listHistory;
        public List<HotListInfo> list;
    }

    public static class HotListInfo {
        public String classify_name;
    }
}
