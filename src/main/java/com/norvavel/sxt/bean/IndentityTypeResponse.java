package com.norvavel.sxt.bean;

/**
 * Filing state (0 not filed, 1 filed, 2 in review, other refused), the filing type and which
 * settlement tiles are unlocked (0 none, 1 bank and credit, 2 all).
 */
public class IndentityTypeResponse {
    /**
     * All three codes default to 0 when unset. By the codes above, that reads as not filed and no
     * tiles unlocked.
     */
    private int state;
    private int typeCode;
    private int unlockCode;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getUnlockCode() {
        return unlockCode;
    }

    public void setUnlockCode(int unlockCode) {
        this.unlockCode = unlockCode;
    }
}
