/*
 * A serializable holder for a company name and a coop name. Each string has a plain getter and
 * setter with no checks or defaults, so both stay null until they are set.
 */
package com.norvavel.sxt.bean;

import java.io.Serializable;

public class CompanyNameResponse implements Serializable {
    private String company_name;
    private String coop_name;

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCoop_name() {
        return coop_name;
    }

    public void setCoop_name(String coop_name) {
        this.coop_name = coop_name;
    }
}
