/*
 * Models the my-demands reply as a flat data list of MyDemandInfo, each with text fields, int
 * check and type codes, and a list of ImageInfo pictures.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

/**
 * 我的需求 管理
 */
public class MyDemandResponse extends BaseResponse {


    public List<MyDemandInfo> data;


    public static class MyDemandInfo {

        public int checkType;
        public String post_id;
        public String post_title;
        public String count;//数量
        public String postTime;//发布时间
        public String deliverTime;//交货时间
        public String post_number;//起订量
        public int type;//1. 求购，2. 供应
        public List<ImageInfo> pic_urls; //图片List
        public String remark;//要求
    }

    /**
     * Wraps a single thumbnail_pic string, so pic_urls is a list of objects and each picture is
     * read through its thumbnail_pic field.
     */
    public static class ImageInfo {
        public String thumbnail_pic;
    }
}
