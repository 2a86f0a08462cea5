/*
 * Holds one goods with its picture list, text fields, favorite flag and spec data. attr lists the
 * spec kinds, each with its options. attr_price has one row per option combination, and its aids
 * string names the chosen option ids in attr order. To price a choice, a caller puts the chosen
 * ids in that order and looks for the row with matching aids.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * A goods with its specs; attr_price holds one price per spec combination (aids = spec ids in attr order).
 */
public class GoodsDetailBean {
    private String id;
    private String title;
    private String price;
    private String yf;
    private String bz;
    private String content;
    /**
     * favorite is an int and the only field here with a setter, so a caller can change it in
     * place, for example after toggling the favourite, without refetching the goods.
     */
    private int favorite;
    /**
     * This is the goods-level stock as text; each AttrPriceBean row carries its own stock string
     * as well.
     */
    private String stock;
    private List<String> pics;
    private List<AttrBean> attr;
    private List<AttrPriceBean> attr_price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getYf() {
        return yf;
    }

    public String getBz() {
        return bz;
    }

    public String getContent() {
        return content;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getStock() {
        return stock;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<AttrBean> getAttr() {
        return attr;
    }

    public List<AttrPriceBean> getAttr_price() {
        return attr_price;
    }

    public static class AttrBean {
        private String spec_kind;
        private List<SpecBean> spec;

        public String getSpec_kind() {
            return spec_kind;
        }

        public List<SpecBean> getSpec() {
            return spec;
        }

        /**
         * One option of a spec kind; its id is what appears inside an AttrPriceBean's aids.
         */
        public static class SpecBean {
            private String id;
            private String avalue;

            public String getId() {
                return id;
            }

            public String getAvalue() {
                return avalue;
            }
        }
    }

    /**
     * Price and stock of one option combination. aids names the options this row stands for, and
     * id names the row itself, a spec price id of the kind ShoppingCartBean carries as pid.
     */
    public static class AttrPriceBean {
        private String id;
        private String aids;
        private String price;
        private String stock;

        public String getId() {
            return id;
        }

        public String getAids() {
            return aids;
        }

        public String getPrice() {
            return price;
        }

        public String getStock() {
            return stock;
        }
    }
}
