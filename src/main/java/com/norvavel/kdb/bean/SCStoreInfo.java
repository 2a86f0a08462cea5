/*
 * Models a shop with contact details, a cover image, a monthly count and a list of goods, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, and CREATOR calls that constructor to rebuild single
 * instances and arrays. The cover URL getter turns a stored relative path into a full address each
 * time it is read, while the parcel carries the raw stored value.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvavel.sxyx.http.WebAPI;

import java.util.List;

public class SCStoreInfo implements Parcelable {

    private int id;
    private String shop_name;
    private String shop_address;
    private String shop_fixed_phone;
    private String shop_fax;
    private int cover_id;
    private String cover_url;
    private int month_num;
    private List<GoodsInfo> products_list;

    public SCStoreInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_address() {
        return shop_address;
    }

    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }

    public String getShop_fixed_phone() {
        return shop_fixed_phone;
    }

    public void setShop_fixed_phone(String shop_fixed_phone) {
        this.shop_fixed_phone = shop_fixed_phone;
    }

    public String getShop_fax() {
        return shop_fax;
    }

    public void setShop_fax(String shop_fax) {
        this.shop_fax = shop_fax;
    }

    public int getCover_id() {
        return cover_id;
    }

    public void setCover_id(int cover_id) {
        this.cover_id = cover_id;
    }

    /**
     * A value that starts with http, which also covers https, is returned unchanged. Any other
     * value is treated as a path on the KDB host, so /upload/a.jpg becomes WebAPI.KDB_HOST
     * followed by /upload/a.jpg.
     */
    public String getCover_url() {
        if(this.cover_url != null && this.cover_url.startsWith("http")){
            return this.cover_url;
        }
        return WebAPI.KDB_HOST + this.cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public List<GoodsInfo> getProducts_list() {
        return products_list;
    }

    public void setProducts_list(List<GoodsInfo> products_list) {
        this.products_list = products_list;
    }

    public int getMonth_num() {
        return month_num;
    }

    public void setMonth_num(int month_num) {
        this.month_num = month_num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the Parcel constructor below. Adding, removing or
        // reordering a field means changing both places together, or later fields are read from
        // the wrong position.
        dest.writeInt(this.id);
        dest.writeString(this.shop_name);
        dest.writeString(this.shop_address);
        dest.writeString(this.shop_fixed_phone);
        dest.writeString(this.shop_fax);
        dest.writeInt(this.cover_id);
        // Writes the stored field rather than the result of getCover_url, so the host prefix is
        // not saved into the parcel and is added again after unparceling.
        dest.writeString(this.cover_url);
        dest.writeInt(this.month_num);
        dest.writeTypedList(this.products_list);
    }

    protected SCStoreInfo(Parcel in) {
        this.id = in.readInt();
        this.shop_name = in.readString();
        this.shop_address = in.readString();
        this.shop_fixed_phone = in.readString();
        this.shop_fax = in.readString();
        this.cover_id = in.readInt();
        this.cover_url = in.readString();
        this.month_num = in.readInt();
        // Rebuilds the goods list through GoodsInfo.CREATOR, which matches the writeTypedList call
        // in writeToParcel.
        this.products_list = in.createTypedArrayList(GoodsInfo.CREATOR);
    }

    public static final Creator<SCStoreInfo> CREATOR = new Creator<SCStoreInfo>() {
        @Override
        public SCStoreInfo createFromParcel(Parcel source) {
            return new SCStoreInfo(source);
        }

        @Override
        public SCStoreInfo[] newArray(int size) {
            return new SCStoreInfo[size];
        }
    };
}
