/*
 * Pairs the user type nested in LoginResponse with a related flag inside data.
 */
package com.norvavel.sxyx.bean;

public class AuthLoginResponse extends BaseResponse {

    public AuthLoginInfo data;

    public static class AuthLoginInfo {
        public LoginResponse.UserInfo loginMess;
        public boolean related;
    }
}
