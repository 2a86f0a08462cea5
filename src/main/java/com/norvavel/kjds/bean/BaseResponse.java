/*
 * Carries only a status code and a message, with getters and no payload.
 */
package com.norvavel.kjds.bean;

/**
 * The bare response envelope.
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
