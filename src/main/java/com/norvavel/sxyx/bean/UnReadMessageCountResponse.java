/*
 * Response whose payload is a single int count held in data.
 */
package com.norvavel.sxyx.bean;

public class UnReadMessageCountResponse extends BaseResponse{
    public int data;
}
