/*
 * Groups products under typed headings. Each heading has a title, a type id and its goods, and
 * each good carries ids, a name, a picture, a listing flag and a selection flag.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class GoodsManageResponse extends BaseResponse{

    public List<GoodsTypeInfo> data;

    public static class GoodsTypeInfo {
        public String title;
        public String type_id;
        public List<GoodsInfo> goods;

        /**
         * Prints the goods list through List.toString, which calls GoodsInfo.toString on each
         * element, giving GoodsTypeInfo{title='A', type_id='1', goods=[GoodsInfo{...}]}.
         */
        @Override
        public String toString() {
            return "GoodsTypeInfo{" +
                    "title='" + title + '\'' +
                    ", type_id='" + type_id + '\'' +
                    ", goods=" + goods +
                    '}';
        }
    }

    public static class GoodsInfo {
        public String user_id;
        public String product_id;
        public String product_name;
        public String product_picture_one;
        public String product_isgrounding;
        /**
         * A boolean defaulting to false; nothing in this class sets it.
         */
        public boolean isSelect;

        /**
         * Null strings print as 'null' inside the quotes, so a missing name shows as
         * product_name='null'.
         */
        @Override
        public String toString() {
            return "GoodsInfo{" +
                    "user_id='" + user_id + '\'' +
                    ", product_id='" + product_id + '\'' +
                    ", product_name='" + product_name + '\'' +
                    ", product_picture_one='" + product_picture_one + '\'' +
                    ", product_isgrounding='" + product_isgrounding + '\'' +
                    ", isSelect=" + isSelect +
                    '}';
        }
    }
}
