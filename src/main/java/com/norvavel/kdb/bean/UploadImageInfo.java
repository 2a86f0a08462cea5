/*
 * Holds an image upload result, with getId returning the private fileid field and getUrl returning
 * the url.
 */
package com.norvavel.kdb.bean;

public class UploadImageInfo {

    /**
     * 上传数据返回结果格式为json，
     * fileid为图片id
     * result json格式例子：
     * {"code":"0","msg":"图片上传成功","fileid":"8","url":"/upload/20180909/3e3f2acf0b598d526dfee4c0b9c4de8c.jpg"}
     */
    public String code;
    public String msg;
    private String fileid;
    private String url;

    public String getUrl() {
        return url;
    }

    public String getId() {
        return fileid;
    }
}
