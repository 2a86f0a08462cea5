/*
 * Base for most reply classes here, giving them an int code and a msg string.
 */
package com.norvavel.sxyx.bean;

public class BaseResponse {

    public int code;
    public String msg;

    /**
     * Prints only these two fields, so code 0 and msg ok give BaseResponse{code=0, msg='ok'}, and
     * a null msg prints as 'null'. Subclasses that don't override it leave their data out.
     */
    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
