package com.norvavel.kjds.bean;

/**
 * Number of goods in the cart.
 */
public class CardSizeBean {
    /**
     * Defaults to zero when nothing sets it, which reads as an empty cart.
     */
    private int total;

    public int getTotal() {
        return total;
    }
}
