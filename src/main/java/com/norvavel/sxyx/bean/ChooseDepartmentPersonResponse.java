/*
 * Returns two lists, department and personal, that share one entry type carrying both user fields
 * (u_*) and department fields (dept_*).
 */
package com.norvavel.sxyx.bean;

import java.util.List;

public class ChooseDepartmentPersonResponse extends BaseResponse {


    public ChooseDepartmentPersonData data;

    public static class ChooseDepartmentPersonData {
        public List<DepartmentPersonInfo> department;
        public List<DepartmentPersonInfo> personal;
    }

    public static class DepartmentPersonInfo {

        public String u_id;
        public String u_name;
        public String u_truename;
        public String dept_id;
        public String dept_name;
        /**
         * The int type and the boolean select default to 0 and false when unset.
         */
        public int type;
        public boolean select;
    }
}
