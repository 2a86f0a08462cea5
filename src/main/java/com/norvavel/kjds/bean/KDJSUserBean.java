package com.norvavel.kjds.bean;

/**
 * The real-name data of the shop user.
 */
public class KDJSUserBean {
    private String name;
    /**
     * Real-name identity data of the user; keep it out of logs and messages.
     */
    private String IDcard;

    public String getName() {
        return name;
    }

    public String getIDcard() {
        return IDcard;
    }
}
