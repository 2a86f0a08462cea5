package com.norvavel.sxt.bean;

import java.io.Serializable;

/**
 * A bank or a currency to pick: id is sent, value is shown.
 */
public class SXTBankSelRespnose implements Serializable {
    /**
     * One bean serves both banks and currencies, so id alone does not tell which list an entry
     * came from.
     */
    private String id;
    private String value;
    private String logo_pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLogo_pic() {
        return logo_pic;
    }

    public void setLogo_pic(String logo_pic) {
        this.logo_pic = logo_pic;
    }
}
