/*
 * Holds one goods for list display: id, title, price and sells count, all as text.
 */
package com.norvavel.kjds.bean;

/**
 * A goods tile of the lists.
 */
public class GoodsBean {
    private String id;
    private String title;
    private String price;
    /**
     * pics is a single string here, unlike the picture lists in the other goods beans.
     */
    private String pics;
    private String sells;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPics() {
        return pics;
    }

    public String getSells() {
        return sells;
    }
}
