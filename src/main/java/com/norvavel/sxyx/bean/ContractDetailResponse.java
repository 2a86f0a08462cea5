/*
 * Maps one contract line in data: item attributes, quantities, weights, volumes, prices and
 * totals, all held as strings, plus a list of image strings.
 */
package com.norvavel.sxyx.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContractDetailResponse extends BaseResponse{


    public ContractDetailInfo data;

    public static class ContractDetailInfo {

        public String box_quantity;
        public String unit;
        public String totalweight;
        public String price;
        public String about;
        /**
         * package is a reserved word in Java and cannot name a field, so Gson's SerializedName
         * binds the JSON key package to pack.
         */
        @SerializedName("package")
        public String pack;
        public List<String> img;
        public String buy_price;
        public String color;
        public String material;
        public String pro_number;
        /**
         * total, totals and totalprice are separate fields; none is computed from the others here.
         */
        public String total;
        public String totals;
        public String totalvolume;
        public String size;
        public String name;
        public String totalprice;
        public String weight;
        public String classify;
        public String volume;
        public String quantity;
    }
}
