package com.norvavel.kdb.bean;

/**
 * One product category of the shop, as listed by GETGOODSTYPE.
 */
public class GoodsTypeBean {
    /**
     * An int here, unlike the string ids of the other beans.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
