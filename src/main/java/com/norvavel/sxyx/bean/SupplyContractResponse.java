/*
 * Holds one supply contract: a base block with buyer, seller, bank and invoice fields, and a list
 * of products with prices, quantities, volumes and images. All amounts are kept as strings.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class SupplyContractResponse extends BaseResponse {

    public SupplyContractData data;

    public static class SupplyContractData {

        public SupplyContractInfo baseMess;
        public List<ProductInfo> tempProduct;
    }

    public static class SupplyContractInfo {

        public String kp_pro_name;
        public String bank_account;
        public String id;
        public String bank_deposit;
        public String buyer_name;
        public String status;
        public String delivery_time;
        public String bank_number;
        public String seller_name;
        public String deposit;
        public String kp_money;
        public String fukuan_time;
        public String kp_factory;
        public String kp_tax;

    }

    /**
     * One contract line. total, totalprice, price and buy_price are separate string fields, so any
     * arithmetic between them is left to callers.
     */
    public static class ProductInfo {

        public String total;
        public String purchase_id;
        public String name;
        public String totalprice;
        public String id;
        public String price;
        public String TotalVolume;
        public String volume;
        public String box_quantity;
        public String buy_price;
        public String quantity;
        public String weight;
        public List<String> img;
    }
}
