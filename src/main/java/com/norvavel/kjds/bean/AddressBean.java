/*
 * Holds one shipping address as read-only strings plus a default flag. Since it is Serializable,
 * whole instances can be written to an object stream or put into Android extras. It is also
 * embedded in OrderDetailsBean.DataBean.
 */
package com.norvavel.kjds.bean;

import java.io.Serializable;

/**
 * A shipping address; province, city and town hold region codes, the *_name fields their names.
 */
public class AddressBean implements Serializable {
    /**
     * This is the address's own id as text. Like every field here it only has a getter, so it
     * cannot be changed through this class.
     */
    private String id;
    private String province;
    private String province_name;
    private String city;
    private String city_name;
    private String town;
    private String town_name;
    private String consignee;
    private String phone;
    private String address;
    /**
     * Kept as an int, not a boolean. No value is tested here, so the data that fills it decides
     * which number marks the default address.
     */
    private int isdefault;

    public String getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity() {
        return city;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getTown() {
        return town;
    }

    public String getTown_name() {
        return town_name;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getIsdefault() {
        return isdefault;
    }
}
