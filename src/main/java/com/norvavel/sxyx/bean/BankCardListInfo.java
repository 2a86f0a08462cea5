/*
 * Reply of the bank card list call: the shared BaseResponse fields plus a list of cards, of which
 * only the id and card number have getters.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * The user's bank cards (SELECTUSERBANKINFO).
 */
public class BankCardListInfo extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String cardnumber;
        private String accountname;
        private String bankname;

        public int getId() {
            return id;
        }

        public String getCardnumber() {
            return cardnumber;
        }
    }
}
