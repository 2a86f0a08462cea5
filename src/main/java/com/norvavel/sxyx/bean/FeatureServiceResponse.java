/*
 * Lists feature services, each with an id, a name, a url and a separate app_url.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class FeatureServiceResponse extends BaseResponse {


    public List<FeatureServiceInfo> data;

    public static class FeatureServiceInfo {

        public String id;
        public String service_name;
        public String url;
        public String app_url;
    }
}
