package com.norvavel.sxt.bean;

/**
 * The user's receipt type, code 0 to 3; only 1 may open the receipts.
 */
public class ReceiptUserTypeResponse {
    /**
     * An unset code is 0, which does not open the receipts.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
