/*
 * Holds a search result: a total kept as a string and a list of hits, each with a title, price,
 * pictures, time and an int publishType.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HomeSearchResponse extends BaseResponse {

    public HomeSearchData data;

    /**
     * All three nested types are non-static inner classes, so new needs an enclosing instance.
     */
    public class HomeSearchData {
        public String total;
        public List<HomeSearchInfo> result;
    }

    public class HomeSearchInfo {
        public String count;
        public String remark;
        public String user_name;
        public List<ImageInfo> pictures;
        public String time;
        public String title;
        public String id;
        public String price;
        public int publishType;
    }

    public class ImageInfo {
        /**
         * Named ThumbnailPic, not thumbnail_pic as in the other ImageInfo types, so code written
         * for those types can't read this one by the same field name.
         */
        public String ThumbnailPic;
    }
}
