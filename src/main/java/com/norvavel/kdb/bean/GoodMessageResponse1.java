package com.norvavel.kdb.bean;

/**
 * Holds one product line tied to an order as private strings with getter and setter pairs. It
 * covers the product number and name, the order number, the untaxed price, the quantity, the event
 * date, and picture data given as a cover id, a cover URL and a product image. Price and quantity
 * stay strings, so callers parse them before computing. No method does more than return or store
 * its own field.
 */
public class GoodMessageResponse1 {
    /**
     * product_no
     */
    private String product_no;
    /**
     *order_no
     */
    private String order_no;
    /**
     *product_name
     */
    private String product_name;
    /**
     *untax_price
     */
    private String untax_price;

    /**
     * product_num
     */
    private String product_num;
    /**
     *交易时间
     */
    private String event_date;
    /**
     *产品图片id
     */
    private String cover_id;
    /**
     *产品图片的地址
     */
    private String cover_id_url;
    /**
     *产品图片的地址
     */
    private String product_image;

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getUntax_price() {
        return untax_price;
    }

    public void setUntax_price(String untax_price) {
        this.untax_price = untax_price;
    }

    /**
     * Quantity is returned as the raw string, for example "3" rather than the int 3.
     */
    public String getProduct_num() {
        return product_num;
    }

    public void setProduct_num(String product_num) {
        this.product_num = product_num;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getCover_id_url() {
        return cover_id_url;
    }

    public void setCover_id_url(String cover_id_url) {
        this.cover_id_url = cover_id_url;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    /**
     * cover_id, cover_id_url and product_image are independent fields; setting one leaves the
     * others unchanged.
     */
    public String getCover_id() {
        return cover_id;
    }

    public void setCover_id(String cover_id) {
        this.cover_id = cover_id;
    }
}
