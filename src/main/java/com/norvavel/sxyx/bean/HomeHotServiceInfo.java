/*
 * A plain record of one service: title, type and type id, position, introduction, remark, payMoney
 * as a string, a picture, and the owner's user fields.
 */
package com.norvavel.sxyx.bean;

public class HomeHotServiceInfo {

    public String remark;
    public String service_type;
    public String user_name;
    public String title;
    public String position;
    public String id;
    public String introduction;
    public String service_type_id;
    public String user_headPicture_url;
    public String payMoney;
    public String user_id;
    public String pic;
}
