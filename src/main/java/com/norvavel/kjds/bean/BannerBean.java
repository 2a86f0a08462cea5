package com.norvavel.kjds.bean;

/**
 * An ad image of the shop.
 */
public class BannerBean {
    /**
     * Only the image is carried; there is no id, title or link.
     */
    private String pic;

    public String getPic() {
        return pic;
    }
}
