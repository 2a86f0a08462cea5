/*
 * Unlike its neighbors, it does not extend BaseResponse and names its text field message rather
 * than msg. It holds a list of category nodes.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ClassifyAllResponse {

    public int code;
    public String message;
    public List<ClassifyInfo> data;

    /**
     * Each node can point to an ancestor, a parent and child nodes of the same type; nothing here
     * keeps these links consistent.
     */
    public static class ClassifyInfo {

        public ClassifyInfo ancestor;
        public ClassifyInfo parent;
        public String label_sys_id;
        /**
         * level_no and serial_no are strings, so ordering by them compares text unless they are
         * parsed.
         */
        public String level_no;
        public String cate_sys_name_alias;
        public String serial_no;
        public List<ClassifyInfo> child;
    }
}
