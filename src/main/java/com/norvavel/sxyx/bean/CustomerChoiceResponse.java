/*
 * Holds one private cus_coop_type string behind a getter and a setter. It implements Serializable
 * and does not extend BaseResponse, so it carries no code or msg.
 */
package com.norvavel.sxyx.bean;

import java.io.Serializable;

public class CustomerChoiceResponse implements Serializable {

    private String cus_coop_type;

    public String getCus_coop_type() {
        return cus_coop_type;
    }

    public void setCus_coop_type(String cus_coop_type) {
        this.cus_coop_type = cus_coop_type;
    }
}
