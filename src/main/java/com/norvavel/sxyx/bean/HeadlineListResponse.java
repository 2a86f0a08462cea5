/*
 * Lists headline items that mix text, picture-list, video and link fields with int markers for
 * type, push level and hot or recommend, plus a comment count.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HeadlineListResponse extends BaseResponse {

    public List<HeadlineInfo> data;

    /**
     * Non-static, so code that creates one with new needs an enclosing HeadlineListResponse
     * instance.
     */
    public class HeadlineInfo {
        public String app_url;
        public String h5_url;
        public int type;
        public String news_type_name;
        public String ad_type;
        /**
         * post_date is a long here but a String in HeadlineDetailResponse.HeadlineDetailInfo.
         */
        public long post_date;
        public String news_id;
        public String video_url;
        public String video_pic;
        public String user_id;
        public String user_name;
        public int push_level;
        public String title;
        public String message;
        public int hotOrRecommend;

        public String url;
        public List<String> pic_urls;
        public String telphone;
        public int commentsCount;
        public String img_thumb;
        public String content;
    }
}
