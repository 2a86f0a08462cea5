/*
 * Wraps the port list one level deeper, so callers reach it as response.data.data.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ChoosePortResponse extends BaseResponse {


    public PortData data;

    public static class PortData {

        public List<PortInfo> data;
    }

    /**
     * Each port carries a country, an ename and an id, all strings.
     */
    public static class PortInfo {
        public String country;
        public String ename;
        public String id;
    }
}
