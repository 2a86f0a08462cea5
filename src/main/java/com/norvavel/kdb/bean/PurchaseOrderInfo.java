/*
 * Describes one purchase order: supplier details, timestamps, totals and its goods lines, plus a
 * type int and a link in belong to another purchase order. It implements Parcelable. writeToParcel
 * writes the fields in a fixed order, the protected Parcel constructor reads them back in that
 * order, and CREATOR rebuilds instances. belong is parcelled recursively, so a chain of linked
 * orders is written and rebuilt one level at a time.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PurchaseOrderInfo implements Parcelable {
    public String id;
    public String order_no;

    public String supplier_id;
    public String supplier_name;
    public String supplier_linkman;
    public String supplier_telephone;
    public String event_time;

    public String create_time;
    public String update_time;
    public String total_piece;
    public String total_num;
    public String total_money;
    public String total_volume;

    public List<GoodsInfo> order_detail;

    public int type;

    /**
     * The chain through belong must end in null, because writeToParcel follows it recursively and
     * a cycle would never finish.
     */
    public PurchaseOrderInfo belong;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.order_no);
        dest.writeString(this.supplier_id);
        dest.writeString(this.supplier_name);
        dest.writeString(this.supplier_linkman);
        dest.writeString(this.supplier_telephone);
        dest.writeString(this.event_time);
        dest.writeString(this.create_time);
        dest.writeString(this.update_time);
        dest.writeString(this.total_piece);
        dest.writeString(this.total_num);
        dest.writeString(this.total_money);
        dest.writeString(this.total_volume);
        // Goods lines use GoodsInfo's parcel layout. They must stay before type so that the read
        // order still matches.
        dest.writeTypedList(this.order_detail);
        dest.writeInt(this.type);
        // writeParcelable stores the class name before the object, or a null marker when belong is
        // null, so that readParcelable can find the right CREATOR.
        dest.writeParcelable(this.belong, flags);
    }

    public PurchaseOrderInfo() {
    }

    protected PurchaseOrderInfo(Parcel in) {
        this.id = in.readString();
        this.order_no = in.readString();
        this.supplier_id = in.readString();
        this.supplier_name = in.readString();
        this.supplier_linkman = in.readString();
        this.supplier_telephone = in.readString();
        this.event_time = in.readString();
        this.create_time = in.readString();
        this.update_time = in.readString();
        this.total_piece = in.readString();
        this.total_num = in.readString();
        this.total_money = in.readString();
        this.total_volume = in.readString();
        this.order_detail = in.createTypedArrayList(GoodsInfo.CREATOR);
        this.type = in.readInt();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored;
        // a null marker gives null.
        this.belong = in.readParcelable(PurchaseOrderInfo.class.getClassLoader());
    }

    /**
     * The platform looks up this exact name when it unparcels a PurchaseOrderInfo, including each
     * nested belong level.
     */
    public static final Parcelable.Creator<PurchaseOrderInfo> CREATOR = new Parcelable.Creator<PurchaseOrderInfo>() {
        @Override
        public PurchaseOrderInfo createFromParcel(Parcel source) {
            return new PurchaseOrderInfo(source);
        }

        @Override
        public PurchaseOrderInfo[] newArray(int size) {
            return new PurchaseOrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
