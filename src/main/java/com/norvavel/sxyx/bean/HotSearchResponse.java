/*
 * Carries a list of category-name entries and renders the whole reply as readable text through
 * toString, including the inherited code and msg.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class HotSearchResponse extends BaseResponse {

    public List<UserNewsTypeInfo> data;

    public static class UserNewsTypeInfo {

        //分类名称
         String classify_name;

        public String getClassify_name() {
            return classify_name;
        }

        public void setClassify_name(String classify_name) {
            this.classify_name = classify_name;
        }

        @Override
        public String toString() {
            return "UserNewsTypeInfo{" +
                    "classify_name='" + classify_name + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HotSearchResponse{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
