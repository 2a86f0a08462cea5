/*
 * Lists service contacts, each with a rongyunToken, a user id, a name and a head-picture URL.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class CustomServiceResponse extends BaseResponse {
    public List<CustomServiceInfo> data;

    public static class CustomServiceInfo {
        public String rongyunToken;
        public String user_headPicture_url;
        public String user_id;
        public String user_name;
    }
}
