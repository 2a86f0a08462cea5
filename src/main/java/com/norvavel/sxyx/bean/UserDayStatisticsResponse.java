/*
 * Daily statistics list that reuses UserStatisticsInfo from UserYearStatisticsResponse.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class UserDayStatisticsResponse extends BaseResponse{

    public List<UserYearStatisticsResponse.UserStatisticsInfo> data;

}
