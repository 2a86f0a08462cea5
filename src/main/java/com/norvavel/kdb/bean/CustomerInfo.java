/*
 * Describes one customer: identity, contact channels, company and address, image, timestamps and
 * running totals, all held as public fields. toString prints only id, name and character. It
 * implements Parcelable: writeToParcel and the protected Parcel constructor must visit the fields
 * in exactly the same order and with the same types, and CREATOR rebuilds instances and arrays
 * from a Parcel.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerInfo implements Parcelable{
    public String id;
    public String cover_id;

    public String customer_no;
    public String name;
    public String linkman;

    public String telephone;
    public String wechat;
    public String email;
    public String qq;

    public String country;
    public String position;
    public String company;
    public String address;

    public String remark;
    public String headimg;
    public String create_time;
    public String update_time;

    public String total_money;
    public String total_cases;
    public int type;
    public String total_profit;
    public String character;

    @Override
    public String toString() {
        // Builds a short form followed by a newline. For example, id=7, name=X and character=A
        // give {id=7, name=X, character=A} and then a line break; null fields print as null.
        return "{" +
                "id=" + id +
                ", name=" + name +
                ", character=" + character +
                '}'+"\n";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.cover_id);
        dest.writeString(this.customer_no);
        dest.writeString(this.name);
        dest.writeString(this.linkman);
        dest.writeString(this.telephone);
        dest.writeString(this.wechat);
        dest.writeString(this.email);
        dest.writeString(this.qq);
        dest.writeString(this.country);
        dest.writeString(this.position);
        dest.writeString(this.company);
        dest.writeString(this.address);
        dest.writeString(this.remark);
        dest.writeString(this.headimg);
        dest.writeString(this.create_time);
        dest.writeString(this.update_time);
        dest.writeString(this.total_money);
        dest.writeString(this.total_cases);
        dest.writeString(this.total_profit);
        // type is written as an int between total_profit and character, not where it is declared.
        // Only the write and read positions have to match, and the constructor reads it at this
        // same point.
        dest.writeInt(this.type);
        dest.writeString(this.character);
    }

    public CustomerInfo() {
    }

    /**
     * Reads the fields back in writeToParcel's order. A mismatch would shift later values into the
     * wrong fields or read the int as string data.
     */
    protected CustomerInfo(Parcel in) {
        this.id = in.readString();
        this.cover_id = in.readString();
        this.customer_no = in.readString();
        this.name = in.readString();
        this.linkman = in.readString();
        this.telephone = in.readString();
        this.wechat = in.readString();
        this.email = in.readString();
        this.qq = in.readString();
        this.country = in.readString();
        this.position = in.readString();
        this.company = in.readString();
        this.address = in.readString();
        this.remark = in.readString();
        this.headimg = in.readString();
        this.create_time = in.readString();
        this.update_time = in.readString();
        this.total_money = in.readString();
        this.total_cases = in.readString();
        this.total_profit = in.readString();
        this.type = in.readInt();
        this.character = in.readString();
    }

    /**
     * Factory that the platform finds by this exact name to rebuild a CustomerInfo or to size an
     * array of them.
     */
    public static final Parcelable.Creator<CustomerInfo> CREATOR = new Parcelable.Creator<CustomerInfo>() {
        @Override
        public CustomerInfo createFromParcel(Parcel source) {
            return new CustomerInfo(source);
        }

        @Override
        public CustomerInfo[] newArray(int size) {
            return new CustomerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
