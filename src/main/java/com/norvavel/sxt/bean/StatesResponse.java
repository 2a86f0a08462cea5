/*
 * Holds one int state, which is read and written under the name typeCode.
 */
package com.norvavel.sxt.bean;

public class StatesResponse {
    private int state;

    public int getTypeCode() {
        return state;
    }
    public void setTypeCode(int typeCode) {
        this.state = typeCode;
    }
}
