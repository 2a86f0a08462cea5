/*
 * Holds one product for the store list and the cart: name, price, sales text, category, images,
 * size, remark and supply times. selectCount is per-screen state that starts at 0. Every field has
 * a plain getter and setter. The bean is Serializable so it can travel between screens.
 */
package com.norvavel.kdb.widget.store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One mall product as the store page and the cart hold it; selectCount is the count in the cart.
 */
public class FoodBean implements Serializable {
    /**
     * ListContainer.findFood matches products by this id and returns the first match when ids
     * repeat.
     */
    private int id;
    private String name;
    /**
     * BigDecimal keeps the price exact. The store list prints "¥" plus its toString, so 12.50
     * shows as ¥12.50.
     */
    private BigDecimal price;
    private String sale;
    /**
     * Must equal a group name given to ListContainer.setData, so category taps and scroll sync can
     * tie this product to its category.
     */
    private String type;
    private String icon;
    private List<String> imges;
    private String size;
    private String remark;
    private String supply_start_time;
    private String supply_end_time;
    /**
     * Changed in place by AddWidget taps and copied over by ListContainer.upDetailData, so every
     * view bound to this same object sees one shared count.
     */
    private int selectCount;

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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getImges() {
        return imges;
    }

    public void setImges(List<String> imges) {
        this.imges = imges;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSupply_start_time() {
        return supply_start_time;
    }

    public void setSupply_start_time(String supply_start_time) {
        this.supply_start_time = supply_start_time;
    }

    public String getSupply_end_time() {
        return supply_end_time;
    }

    public void setSupply_end_time(String supply_end_time) {
        this.supply_end_time = supply_end_time;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }
}
