/*
 * Pairs a product id with its untaxed price, both strings, exposed through getters and setters
 * that do no conversion or checks.
 */
package com.norvavel.kdb.bean;

public class GoodPriceResponse {

    /**
     * product_id
     */
    private String product_id;
    /**
     * untax_price
     */
    private String untax_price;




    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getUntax_price() {
        return untax_price;
    }

    public void setUntax_price(String untax_price) {
        this.untax_price = untax_price;
    }
}
