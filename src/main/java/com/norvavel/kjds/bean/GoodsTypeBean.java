/*
 * Holds one category's id, display name and picture link, all as read-only strings.
 */
package com.norvavel.kjds.bean;

/**
 * A goods category.
 */
public class GoodsTypeBean {
    private String id;
    private String name;
    private String pic;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
