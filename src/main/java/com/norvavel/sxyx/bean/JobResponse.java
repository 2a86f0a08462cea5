/*
 * Carries a list of job entries, each with an int user id and text for position and introduction.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class JobResponse extends BaseResponse {
    public List<JobInfo> data;

    public static class JobInfo {
        public int user_id;
        public String position;
        public String introduction;
    }
}
