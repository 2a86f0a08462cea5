package com.norvavel.sxyx.bean;

/**
 * One entry of the active phone model / registration region ranking.
 */
public class PhoneStatisticsResponse {

    private String model;
    private String region;
    private int count;
    /**
     * 0 flat, 1 up, 2 down.
     */
    private int compare;

    public String getModel() {
        return model;
    }

    public String getRegion() {
        return region;
    }

    public int getCount() {
        return count;
    }

    /**
     * The raw code described on compare. No mapping is done here.
     */
    public int getCompare() {
        return compare;
    }
}
