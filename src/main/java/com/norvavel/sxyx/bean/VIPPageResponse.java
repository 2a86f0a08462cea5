/*
 * Response whose payload is a plain list of strings held in data.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class VIPPageResponse extends BaseResponse {

    public List<String> data;
}
