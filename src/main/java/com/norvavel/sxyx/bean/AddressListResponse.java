/*
 * Holds a list of address records, each split into province, city, area and free-text parts.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class AddressListResponse extends BaseResponse {
    public List<AddressInfo> data;

    public static class AddressInfo {
        public String address_area;
        public String address_city;
        public String address_id;
        public String address_others;
        public String address_province;
        /**
         * Kept as a String, not a boolean, so callers compare its text.
         */
        public String is_select;
    }
}
