/*
 * Describes one product, both as a catalog item and as a line inside an order: identity, prices,
 * physical attributes, barcode, images, SKU entries, stock figures, category, supply window and a
 * link to a purchase order. The Gson annotation on pack maps the JSON key package to that field.
 * It implements Parcelable: writeToParcel writes fields in one fixed order, the protected Parcel
 * constructor reads them back in exactly that order, and CREATOR rebuilds objects. The nested
 * GoodsImage list and the SKU list go through their own CREATORs. BillInfo and PurchaseOrderInfo
 * use this CREATOR to rebuild their order_detail lists.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsInfo implements Parcelable{



    public String id;
    // 数量，默认为 1
    public int product_num = 1;

    public String name;
    public String product_no;

    public int box_amount;
    public String untax_price;

    public String cost_price;
    public String status;
    public String volume;

    public String weight;
    public String size;
    public String colour;
    /**
     * package is a reserved word in Java, so the field is named pack and this annotation binds it
     * to the JSON key package.
     */
    @SerializedName("package")
    public String pack;

    public String texture;
    public String unit;

    public String remark;
    public String bcodeimg;

    public String bcode;
    public String create_time;
    public String update_time;

    /**
     * Images of the product, each a GoodsImage with an id and an img string, parcelled as a typed
     * list.
     */
    public List<GoodsImage> product_imgs;
    /**
     * Unlike most fields, sku_data is private and is reached through getSku_data and setSku_data.
     * Its element type supplies a CREATOR, which the typed-list parcel calls need.
     */
    private List<GoodSKUResponse.DataBean.SkuDataBean> sku_data;
    public String defaultImg;
    public String cover_id;
    public String cover_ids;

    public int storage_cur_num;
    public String storage_check_to_outer_num;
    public String storage_average_enter_price;
    public String storage_average_outer_price;
    public String storage_single_profit;
    public String storage_total_sell_num;
    public String storage_cur_piece;
    public String storage_check_to_outer_piece;
    public String storage_total_sell_piece;

    public String week_status;
    public String category_id;
    public String category_name;

    public String product_id;
    public String order_id;
    public String product_name;

    public String supply_start_time;
    public String supply_end_time;
    public int user_id;

    /**
     * Links this goods line to a PurchaseOrderInfo, while PurchaseOrderInfo keeps a list of
     * GoodsInfo, so the two types can refer to each other.
     */
    public PurchaseOrderInfo belong;

     // 选中状态
    public boolean check;
    public int type;

    public List<GoodSKUResponse.DataBean.SkuDataBean> getSku_data() {
        return sku_data;
    }

    public void setSku_data(List<GoodSKUResponse.DataBean.SkuDataBean> sku_data) {
        this.sku_data = sku_data;
    }

    /**
     * Image entry with two strings. It parcels id then img and reads them back in the same order.
     */
    public static class GoodsImage implements Parcelable{
        public String id;
        public String img;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.img);
        }

        public GoodsImage() {
        }

        protected GoodsImage(Parcel in) {
            this.id = in.readString();
            this.img = in.readString();
        }

        public static final Creator<GoodsImage> CREATOR = new Creator<GoodsImage>() {
            @Override
            public GoodsImage createFromParcel(Parcel source) {
                return new GoodsImage(source);
            }

            @Override
            public GoodsImage[] newArray(int size) {
                return new GoodsImage[size];
            }
        };
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format: strings, ints, typed lists and one byte are written
        // with no names or tags, so the Parcel constructor must make the matching read call at
        // each position. product_num is written after product_name, not where it is declared.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.product_no);
        dest.writeInt(this.box_amount);
        dest.writeString(this.untax_price);
        dest.writeString(this.cost_price);
        dest.writeString(this.status);
        dest.writeString(this.volume);
        dest.writeString(this.weight);
        dest.writeString(this.size);
        dest.writeString(this.colour);
        dest.writeString(this.pack);
        dest.writeString(this.texture);
        dest.writeString(this.unit);
        dest.writeString(this.remark);
        dest.writeString(this.bcodeimg);
        dest.writeString(this.bcode);
        dest.writeString(this.create_time);
        dest.writeString(this.update_time);
        // Each typed list writes a length, or a null marker, followed by each element's own
        // writeToParcel output.
        dest.writeTypedList(this.product_imgs);
        dest.writeTypedList(this.sku_data);
        dest.writeString(this.defaultImg);
        dest.writeString(this.cover_id);
        dest.writeString(this.cover_ids);
        dest.writeInt(this.storage_cur_num);
        dest.writeString(this.storage_check_to_outer_num);
        dest.writeString(this.storage_average_enter_price);
        dest.writeString(this.storage_average_outer_price);
        dest.writeString(this.storage_single_profit);
        dest.writeString(this.storage_total_sell_num);
        dest.writeString(this.storage_cur_piece);
        dest.writeString(this.storage_check_to_outer_piece);
        dest.writeString(this.storage_total_sell_piece);
        dest.writeString(this.week_status);
        dest.writeString(this.category_id);
        dest.writeString(this.category_name);
        dest.writeString(this.product_id);
        dest.writeString(this.order_id);
        dest.writeString(this.product_name);
        dest.writeInt(this.product_num);
        dest.writeString(this.supply_start_time);
        dest.writeString(this.supply_end_time);
        dest.writeInt(this.user_id);
        dest.writeInt(this.type);
        // check is stored as one byte, 1 for true and 0 for false, and the constructor turns it
        // back into a boolean.
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
    }

    public GoodsInfo() {
    }

    /**
     * Reverses writeToParcel step by step. If, for example, box_amount were read here with
     * readString instead of readInt, every read after it would stop lining up with what was
     * written.
     */
    protected GoodsInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.product_no = in.readString();
        this.box_amount = in.readInt();
        this.untax_price = in.readString();
        this.cost_price = in.readString();
        this.status = in.readString();
        this.volume = in.readString();
        this.weight = in.readString();
        this.size = in.readString();
        this.colour = in.readString();
        this.pack = in.readString();
        this.texture = in.readString();
        this.unit = in.readString();
        this.remark = in.readString();
        this.bcodeimg = in.readString();
        this.bcode = in.readString();
        this.create_time = in.readString();
        this.update_time = in.readString();
        this.product_imgs = in.createTypedArrayList(GoodsImage.CREATOR);
        this.sku_data = in.createTypedArrayList(GoodSKUResponse.DataBean.SkuDataBean.CREATOR);
        this.defaultImg = in.readString();
        this.cover_id = in.readString();
        this.cover_ids = in.readString();
        this.storage_cur_num = in.readInt();
        this.storage_check_to_outer_num = in.readString();
        this.storage_average_enter_price = in.readString();
        this.storage_average_outer_price = in.readString();
        this.storage_single_profit = in.readString();
        this.storage_total_sell_num = in.readString();
        this.storage_cur_piece = in.readString();
        this.storage_check_to_outer_piece = in.readString();
        this.storage_total_sell_piece = in.readString();
        this.week_status = in.readString();
        this.category_id = in.readString();
        this.category_name = in.readString();
        this.product_id = in.readString();
        this.order_id = in.readString();
        this.product_name = in.readString();
        this.product_num = in.readInt();
        this.supply_start_time = in.readString();
        this.supply_end_time = in.readString();
        this.user_id = in.readInt();
        this.type = in.readInt();
        // Any non-zero byte counts as checked; writeToParcel writes only 0 or 1.
        this.check = in.readByte() != 0;
    }

    /**
     * The platform looks up this exact public static name to rebuild a GoodsInfo or to size an
     * array of them.
     */
    public static final Parcelable.Creator<GoodsInfo> CREATOR = new Parcelable.Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel source) {
            return new GoodsInfo(source);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
