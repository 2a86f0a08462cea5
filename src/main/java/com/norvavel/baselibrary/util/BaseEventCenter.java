/*
 * Plain event value: an int type tag plus an optional payload; the one-argument create leaves arg
 * null.
 */
package com.norvavel.baselibrary.util;

public class BaseEventCenter {
    public int type;
    public Object arg;
    public BaseEventCenter(int type, Object obj) {
        this.type = type;
        this.arg = obj;
    }

    public static BaseEventCenter create(int type) {
        return new BaseEventCenter(type, null);
    }

    public static BaseEventCenter create(int type, Object arg) {
        return new BaseEventCenter(type, arg);
    }

    @Override
    public String toString() {
        return "EventCenter{" +
                "type=" + type +
                ", arg=" + arg +
                '}';
    }
}
