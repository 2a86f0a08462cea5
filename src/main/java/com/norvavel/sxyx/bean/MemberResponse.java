/*
 * Models the contacts reply as titled groups: data is a list of MemberGroup, each pairing a title
 * with a body list of MemberInfo entries made only of String fields.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 人脉 响应体
 */
public class MemberResponse extends BaseResponse {

    public List<MemberGroup> data;

    public static class MemberGroup {

        public List<MemberInfo> body;
        public String title;
    }

    public static class MemberInfo {

        public String id;
        public String name;
        public String name_first_letter;
        public String company;
        public String contact;
        public String business;
        public String tel;
        public String logo_url;
        public String mobile;
        public String signature;

    }
}
