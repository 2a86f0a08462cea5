/*
 * Reuses LoginResponse.UserInfo as its payload, so it carries the same user fields that a login
 * reply does.
 */
package com.norvavel.sxyx.bean;

public class InitResponse extends BaseResponse {
    public LoginResponse.UserInfo data;
}
