/*
 * Wraps the follow list payload: data is a list of MyFollowInfo entries that each carry only a
 * name.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * Description:我的关注响应实体
 */
public class MyFollowResponse extends BaseResponse{
	public List<MyFollowInfo> data;
	
	public static class MyFollowInfo{
		public String name;
	}
}
