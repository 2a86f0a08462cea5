/*
 * Holds a list of picture strings in data.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class DefaultPicResponse extends BaseResponse {


    public List<String> data;

    /**
     * Unlike the inherited version, it includes data, as in DefaultPicResponse{data=[a, b],
     * code=0, msg='ok'}; a null list prints as null.
     */
    @Override
    public String toString() {
        return "DefaultPicResponse{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
