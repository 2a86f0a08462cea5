/*
 * Carries the verification-code reply in a nested data object.
 */
package com.norvavel.sxyx.bean;

public class GetVerCodeResponse extends BaseResponse {


    public GetVerCodeData data;

    public static class GetVerCodeData {

        public boolean isNew;
        /**
         * A String on the nested data, distinct from the inherited int code of the reply itself.
         */
        public String code;
        public int autoBind;
    }
}
