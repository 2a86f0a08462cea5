/*
 * Lists user entries, reusing UserStatisticsUserInfo from UserYearStatisticsResponse.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class UserStatisticsDetailResponse extends BaseResponse {

    public List<UserYearStatisticsResponse.UserStatisticsUserInfo> data;

}
