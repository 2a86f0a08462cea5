/*
 * Holds one traded-goods entry as flat text fields, from price and title to the posting user's id,
 * along with whatever it inherits from BaseResponse.
 */
package com.norvavel.sxyx.bean;

public class HomeTradeGoodsInfo extends BaseResponse{

    public String post_id;
    public String price;
    public String remark;
    public String end_time;
    public String title;
    public String pic_url;
    public String product_type;
    public String supply_id;
    public String product_type_one;
    public String user_id;
}
