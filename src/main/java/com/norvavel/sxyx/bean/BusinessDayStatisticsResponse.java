/*
 * Returns a flat list of per-day entries, reusing the day type nested in
 * BusinessStatisticsResponse.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class BusinessDayStatisticsResponse extends BaseResponse {
    public List<BusinessStatisticsResponse.BusinessDayStatisticsInfo> data;
}
