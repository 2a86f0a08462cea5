/*
 * Holds comments, each with author fields, content and a post time, together with a count.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HeadLineCommentResponse extends BaseResponse {
    public HeadLineCommentData data;

    public static class HeadLineCommentInfo {
        public String comment_id;
        public String content;
        public String news_id;
        public long post_time;
        public String user_headPicture_url;
        public String user_id;
        public String user_name;
    }

    public static class HeadLineCommentData {
        /**
         * resultMap holds a List, not a Map. totalCount is a separate int and is not derived from
         * the list size here.
         */
        public List<HeadLineCommentInfo> resultMap;
        public int totalCount;
    }
}
