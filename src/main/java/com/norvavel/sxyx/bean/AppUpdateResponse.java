/*
 * Maps a reply nested as data.android to one update record, so reading it takes
 * response.data.android, and either level is null when unset.
 */
package com.norvavel.sxyx.bean;

public class AppUpdateResponse extends BaseResponse {


    public AppUpdateData data;

    public static class AppUpdateData {


        public AppUpdateInfo android;
    }

    public static class AppUpdateInfo {

        public String download_url;
        public String tip;
        /**
         * A primitive, so it reads false when never set.
         */
        public boolean is_force;
        public String version;
    }
}
