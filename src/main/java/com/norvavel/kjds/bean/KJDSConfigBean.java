/*
 * Holds shop settings as nested objects: a phone value and two lists of name/value pairs.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * Shop settings: service phone, freight notes and guarantee notes.
 */
public class KJDSConfigBean {
    private TelBean tel;
    /**
     * yf and jcbz share the ListBean type, so both are read the same way: getValue() gives the
     * pair list, which is null if it was never set.
     */
    private ListBean yf;
    private ListBean jcbz;

    public TelBean getTel() {
        return tel;
    }

    public ListBean getYf() {
        return yf;
    }

    public ListBean getJcbz() {
        return jcbz;
    }

    /**
     * The phone number sits one level down, inside value, not directly on the config.
     */
    public static class TelBean {
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class ListBean {
        private List<ValueBean> value;

        public List<ValueBean> getValue() {
            return value;
        }
    }

    public static class ValueBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
