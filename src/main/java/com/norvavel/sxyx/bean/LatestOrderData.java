/*
 * Groups recent order entries under contract, each entry holding text fields for the customer,
 * price, seller and status; it does not extend BaseResponse.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class LatestOrderData {

    public List<LatestOrderInfo> contract;

    public static class LatestOrderInfo {
        public String create_time;
        public String cus_country;
        public String cus_full_name;
        public String pic;
        public String c_price;
        public String sale_company;
        public String sale_name;
        public String sale_tel;
        public String status;

        public String order_code;
        public String type;
    }
}
