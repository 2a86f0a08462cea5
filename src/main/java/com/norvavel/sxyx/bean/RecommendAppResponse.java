/*
 * Holds a list of app entries under data.android, each with a name, icon link, message, package
 * name and link.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class RecommendAppResponse extends BaseResponse {
    public RecommendAppData data;

    public class RecommendAppData {
        public List<RecommendAppInfo> android;
    }

    public static class RecommendAppInfo {

        public String app_name;
        public String icon_url;
        public String message;
        public String package_name;
        public String url;

    }
}
