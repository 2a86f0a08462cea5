/*
 * Holds a list of company entries with names and picture and link strings, an int type, and a
 * boolean hideLine that defaults to false.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class CompanyResponse extends BaseResponse {
    public List<CompanyInfo> data;

    public static class CompanyInfo {
        public String character;
        public boolean hideLine;
        public String pic;
        public String ship_name;
        public int type;
        public String url;
    }
}
