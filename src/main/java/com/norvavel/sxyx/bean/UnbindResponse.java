/*
 * Response whose payload is a single string held in data.
 */
package com.norvavel.sxyx.bean;

public class UnbindResponse extends BaseResponse {
    public String data;
}
