/*
 * A plain holder of an int id, a title and a label_sys_id, outside the BaseResponse hierarchy.
 */
package com.norvavel.sxyx.bean;

public class GoodsTypeInfo {

    public int id;
    public String title;
    public String label_sys_id;

}
