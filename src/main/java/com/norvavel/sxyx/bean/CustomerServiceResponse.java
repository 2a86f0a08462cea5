/*
 * Lists service entries, each with an action string and type, an image URL, a type name and a num
 * kept as a string.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class CustomerServiceResponse extends BaseResponse{

    public List<CustomerServiceInfo> data;

    public static class CustomerServiceInfo {
        public String action_str;
        public String action_type;
        public String image_url;
        public String num;
        public String type_name;
    }
}
