/*
 * Wraps a reply whose data is a plain list of strings, alongside the inherited code and msg.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class AdResponse extends BaseResponse {

    public List<String> data;
}
