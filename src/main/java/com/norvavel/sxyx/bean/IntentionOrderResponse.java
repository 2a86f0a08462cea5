/*
 * Describes a list reply of order summaries, each with text counts, an order number and a creation
 * time, plus a nested customer block whose fields mostly match IntentionOrderDetailHead.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class IntentionOrderResponse extends BaseResponse {

    public List<IntentionOrderData> data;

    public static class IntentionOrderData {
        public String product_count;
        public String shop_count;
        public String count;
        public String order_number;
        public String create_time;
        public IntentionOrderInfo cus_mess;
    }

    public static class IntentionOrderInfo{
        public String cus_full_name;
        public String cus_cards;
        public String cus_tel;
        public String cus_country;
        public String cus_id;
        public String cus_head_pic;
        public String cus_status;
        /**
         * Text here, not an int as in the head of the detail reply.
         */
        public String times;
    }
}
