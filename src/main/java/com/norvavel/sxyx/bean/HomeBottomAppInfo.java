/*
 * Holds one app entry: an int flag field, an id, a picture and a name.
 */
package com.norvavel.sxyx.bean;

public class HomeBottomAppInfo {

    public int new_shangxiangtong;
    public String app_id;
    public String pic;
    public String name;
}
