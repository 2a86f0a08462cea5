package com.norvavel.sxt.bean;

/**
 * Exchange rate of a card's currency, as decimal text.
 */
public class RatesResponse {
    /**
     * Kept as text, so parsing it into a number is left to the caller.
     */
    private String rate;

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
