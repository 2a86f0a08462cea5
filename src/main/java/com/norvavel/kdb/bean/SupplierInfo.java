/*
 * Carries a supplier's identity, contact details, images, timestamps, type and introduction as
 * public fields, and passes them between Android components as a Parcelable. writeToParcel writes
 * the fields and the Parcel constructor reads them back in the same sequence: twelve strings, then
 * the int type, then character. CREATOR uses that constructor to build single instances and
 * arrays.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SupplierInfo implements Parcelable {

    /**
     * 供应商id
     */
    public String id;
    /**
     * 供应商头像地址id
     */
    public String cover_id;

    /**
     * 供应商名称
     */
    public String name;

    /**
     * 供应商联系人
     */
    public String linkman;

    /**
     * 供应商电话
     */
    public String telephone;

    /**
     * 供应商微信
     */
    public String wechat;
    /**
     * 供应商邮箱
     */
    public String email;
    /**
     * 供应商地址
     */
    public String address;

    /**
     * 备注
     */
    public String remark;

    /**
     * 供应商头像地址url
     */
    public String headimg;

    /**
     * 供应商创建时间
     */
    public String create_time;

    /**
     * 供应商更新时间
     */
    public String update_time;

    /**
     * 供应商类型
     */
    public int type;

    /**
     * 供应商简介
     */
    public String character;


    @Override
    public String toString() {
        // Prints only id, name and character and ends with a newline, so values printed one after
        // another each start on a new line.
        return "{"
                + "id=" + id
                + ", name=" + name
                + ", character=" + character
                +  "}\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.cover_id);
        dest.writeString(this.name);
        dest.writeString(this.linkman);
        dest.writeString(this.telephone);
        dest.writeString(this.wechat);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.remark);
        dest.writeString(this.headimg);
        dest.writeString(this.create_time);
        dest.writeString(this.update_time);
        // type is the only int field and sits between update_time and character. The constructor
        // must call readInt at this same point, or every value after it shifts.
        dest.writeInt(this.type);
        dest.writeString(this.character);
    }

    /**
     * Leaves every string null and type at zero, for code that fills the public fields directly.
     */
    public SupplierInfo() {
    }

    protected SupplierInfo(Parcel in) {
        this.id = in.readString();
        this.cover_id = in.readString();
        this.name = in.readString();
        this.linkman = in.readString();
        this.telephone = in.readString();
        this.wechat = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.remark = in.readString();
        this.headimg = in.readString();
        this.create_time = in.readString();
        this.update_time = in.readString();
        this.type = in.readInt();
        this.character = in.readString();
    }

    public static final Creator<SupplierInfo> CREATOR = new Creator<SupplierInfo>() {
        @Override
        public SupplierInfo createFromParcel(Parcel source) {
            return new SupplierInfo(source);
        }

        @Override
        public SupplierInfo[] newArray(int size) {
            return new SupplierInfo[size];
        }
    };
}
