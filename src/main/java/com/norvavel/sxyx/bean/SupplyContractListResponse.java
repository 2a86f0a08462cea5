/*
 * Lists supply contracts under data.sales. Each contract has a code, status, times, money amounts
 * kept as strings, and a nested supplier name block.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class SupplyContractListResponse extends BaseResponse {

    public SupplyContractData data;

    public class SupplyContractData {
        public List<SupplyContractInfo> sales;
    }

    public static class SupplyContractInfo {

        public String deposit;
        public String delivery_time;
        public String fukuan_time;
        public String total;
        public String id;
        /**
         * Nested object with the supplier's full name and id, kept alongside the flat supplier_id
         * field.
         */
        public NameInfo supplier;
        public String supplier_id;
        public String contract_code;
        public String status;
        public String sign_time;
        public String type;
        public String price;

    }

    public class NameInfo {
        public String cus_full_name;
        public String cus_id;
    }

}
