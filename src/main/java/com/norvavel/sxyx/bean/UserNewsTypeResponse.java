/*
 * Lists news types. Each type has an int is_select from the payload and a separate boolean select.
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class UserNewsTypeResponse extends BaseResponse {

    public List<UserNewsTypeInfo> data;

    public static class UserNewsTypeInfo {

        public String id;
        public String news_type_id;
        public String news_type_name;
        public int is_select;
        public boolean select;

        /**
         * Returns only the type name, so the object can be shown directly as list text.
         */
        @Override
        public String toString() {
            return news_type_name;
        }
    }

}
