/*
 * Carries one sales bill: its customer, payment amounts and states, timestamps, totals and a list
 * of goods lines, all held as public fields. It implements Android's Parcelable so a bill can be
 * passed through a Parcel. writeToParcel flattens the fields in a fixed sequence, the protected
 * Parcel constructor reads them back in that same sequence, and CREATOR is the factory that
 * rebuilds single instances and arrays. Amounts and times stay as strings, so any arithmetic or
 * date parsing has to happen in the caller.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BillInfo implements Parcelable{
    public String id;
    public String order_no;
    public String customer_id;
    public String customer_name;
    public String customer_linkman;
    public String customer_telephone;
    public String customer_address;

    /**
     * The money fields here and the totals below are strings with no numeric check, so a caller
     * must parse them before adding or comparing.
     */
    public String imprest;
    public String payed;
    public String unpayed;
    public String state;
    public String pay_status;
    public String event_time;
    public String create_time;
    public String update_time;
    public String origin_send_time;
    public String origin_pay_time;
    public String send_time;
    public String pay_time;
    public String total_piece;

    public String total_num;
    public String total_money;
    public String total_volume;
    public String is_wait;
    public int type;
    public String remark;
    public String send_address;
    public String pay_type;
    public String send_status;
    public String is_from_erp;
    /**
     * Goods lines of the bill, parcelled as a typed list, so each element goes through GoodsInfo's
     * own writeToParcel and CREATOR.
     */
    public List<GoodsInfo> order_detail;

    public String getSend_address() {
        return send_address;
    }

    public void setSend_address(String send_address) {
        this.send_address = send_address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getIs_from_erp() {
        return is_from_erp;
    }

    public void setIs_from_erp(String is_from_erp) {
        this.is_from_erp = is_from_erp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel stores no field names, only values in sequence. Adding or moving a field here
        // needs the identical change in the Parcel constructor, or every later value is read into
        // the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.order_no);
        dest.writeString(this.customer_id);
        dest.writeString(this.customer_name);
        dest.writeString(this.customer_linkman);
        dest.writeString(this.customer_telephone);
        dest.writeString(this.customer_address);
        dest.writeString(this.imprest);
        dest.writeString(this.payed);
        dest.writeString(this.unpayed);
        dest.writeString(this.state);
        dest.writeString(this.pay_status);
        dest.writeString(this.event_time);
        dest.writeString(this.create_time);
        dest.writeString(this.update_time);
        dest.writeString(this.origin_send_time);
        dest.writeString(this.origin_pay_time);
        dest.writeString(this.send_time);
        dest.writeString(this.pay_time);
        dest.writeString(this.total_piece);
        dest.writeString(this.total_num);
        dest.writeString(this.total_money);
        dest.writeString(this.total_volume);
        dest.writeString(this.is_wait);
        dest.writeString(this.remark);
        dest.writeString(this.send_address);
        dest.writeString(this.pay_type );
        dest.writeString(this.send_status );
        dest.writeString(this.is_from_erp );
        // writeTypedList writes the list size first, or a null marker, which createTypedArrayList
        // uses to rebuild the list or return null.
        dest.writeTypedList(this.order_detail);
    }

    public BillInfo() {
    }

    /**
     * Reads the values back one for one in writeToParcel's order; CREATOR calls this to rebuild a
     * bill.
     */
    protected BillInfo(Parcel in) {
        this.id = in.readString();
        this.order_no = in.readString();
        this.customer_id = in.readString();
        this.customer_name = in.readString();
        this.customer_linkman = in.readString();
        this.customer_telephone = in.readString();
        this.customer_address = in.readString();
        this.imprest = in.readString();
        this.payed = in.readString();
        this.unpayed = in.readString();
        this.state = in.readString();
        this.pay_status = in.readString();
        this.event_time = in.readString();
        this.create_time = in.readString();
        this.update_time = in.readString();
        this.origin_send_time = in.readString();
        this.origin_pay_time = in.readString();
        this.send_time = in.readString();
        this.pay_time = in.readString();
        this.total_piece = in.readString();
        this.total_num = in.readString();
        this.total_money = in.readString();
        this.total_volume = in.readString();
        this.is_wait = in.readString();
        this.remark = in.readString();
        this.send_address = in.readString();
        this.pay_type = in.readString();
        this.send_status = in.readString();
        this.is_from_erp = in.readString();
        this.order_detail = in.createTypedArrayList(GoodsInfo.CREATOR);
    }

    /**
     * The platform looks up this exact public static name when it unparcels a BillInfo or an array
     * of them.
     */
    public static final Parcelable.Creator<BillInfo> CREATOR = new Parcelable.Creator<BillInfo>() {
        @Override
        public BillInfo createFromParcel(Parcel source) {
            return new BillInfo(source);
        }

        @Override
        public BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}
