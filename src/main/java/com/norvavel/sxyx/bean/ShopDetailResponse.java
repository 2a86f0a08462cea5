/*
 * Holds one shop or customer detail record and makes it Parcelable so it can be handed between
 * Android components. Besides the payload strings and a list of picture paths, it carries a
 * selection flag and a position, and both also travel through the parcel. writeToParcel and the
 * Parcel constructor walk the same fifteen fields in the same order, and that shared order is what
 * keeps the layout consistent.
 */
package com.norvavel.sxyx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShopDetailResponse extends BaseResponse {

    public ShopDetailInfo data;

    public static class ShopDetailInfo implements Parcelable {

        public String id;
        public String supplier_id;
        public String cus_cards;
        public String cus_full_name;
        public String link_name;
        public String cus_boss;
        public String cus_boss_tel;
        public String cus_status;
        public String cus_cooprate_time;
        public String cus_tel;
        /**
         * ArrayList matches the type that createStringArrayList returns when the list is read
         * back.
         */
        public ArrayList<String> cus_picpath;
        public String cus_email;
        public String cus_addr;
        /**
         * Selection and position are parceled too, so they survive when the object is passed to
         * another component.
         */
        public boolean isSelect;
        public int position;

        /**
         * Debug text covers most fields; cus_cards, link_name and position are not printed.
         */
        @Override
        public String toString() {
            return "ShopDetailInfo{" +
                    "id='" + id + '\'' +
                    ", supplier_id='" + supplier_id + '\'' +
                    ", cus_full_name='" + cus_full_name + '\'' +
                    ", cus_boss='" + cus_boss + '\'' +
                    ", cus_boss_tel='" + cus_boss_tel + '\'' +
                    ", cus_status='" + cus_status + '\'' +
                    ", cus_cooprate_time='" + cus_cooprate_time + '\'' +
                    ", cus_tel='" + cus_tel + '\'' +
                    ", cus_picpath='" + cus_picpath + '\'' +
                    ", cus_email='" + cus_email + '\'' +
                    ", cus_addr=" + cus_addr +
                    ", isSelect=" + isSelect +
                    '}';
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Defines the parcel layout: thirteen slots, which are ten strings, then the picture list,
         * then two more strings. After them come isSelect as one byte (1 or 0) and then position.
         * Any new field must go in the same place here and in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.supplier_id);
            dest.writeString(this.cus_cards);
            dest.writeString(this.cus_full_name);
            dest.writeString(this.link_name);
            dest.writeString(this.cus_boss);
            dest.writeString(this.cus_boss_tel);
            dest.writeString(this.cus_status);
            dest.writeString(this.cus_cooprate_time);
            dest.writeString(this.cus_tel);
            dest.writeStringList(this.cus_picpath);
            dest.writeString(this.cus_email);
            dest.writeString(this.cus_addr);
            dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
            dest.writeInt(this.position);
        }

        public ShopDetailInfo() {
        }

        /**
         * Reads fields in the order writeToParcel wrote them. Reading out of order would shift
         * every later value, for example putting cus_email's text into cus_addr. A null picture
         * list comes back as null.
         */
        protected ShopDetailInfo(Parcel in) {
            this.id = in.readString();
            this.supplier_id = in.readString();
            this.cus_cards = in.readString();
            this.cus_full_name = in.readString();
            this.link_name = in.readString();
            this.cus_boss = in.readString();
            this.cus_boss_tel = in.readString();
            this.cus_status = in.readString();
            this.cus_cooprate_time = in.readString();
            this.cus_tel = in.readString();
            this.cus_picpath = in.createStringArrayList();
            this.cus_email = in.readString();
            this.cus_addr = in.readString();
            this.isSelect = in.readByte() != 0;
            this.position = in.readInt();
        }

        /**
         * Creator that the Android framework uses to rebuild instances, and arrays of them, from a
         * parcel.
         */
        public static final Creator<ShopDetailInfo> CREATOR = new Creator<ShopDetailInfo>() {
            @Override
            public ShopDetailInfo createFromParcel(Parcel source) {
                return new ShopDetailInfo(source);
            }

            @Override
            public ShopDetailInfo[] newArray(int size) {
                return new ShopDetailInfo[size];
            }
        };
    }

}
