/*
 * Holds a list of service types, and makes each type Parcelable so that a whole tree of types can
 * be passed between Android components. Each type can hold a nested list of sub-types.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR
 * rebuilds nested entries by calling back into the same constructor.
 */
package com.norvavel.sxyx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServiceTypeResponse extends BaseResponse{

    public List<ServiceTypeInfo> data;

    public static class ServiceTypeInfo implements Parcelable {

        public String id;
        public String service_id;
        public String service_icon;
        public String service_name;
        public String client_type;
        public String type;
        /**
         * Children of the same type. They are written and read recursively through CREATOR, so a
         * deep tree is copied level by level.
         */
        public List<ServiceTypeInfo> list;

        public int level;
        public boolean select;

        /**
         * Prints scalar fields only, so nested children do not expand the output.
         */
        @Override
        public String toString() {
            return "ServiceTypeInfo{" +
                    "id='" + id + '\'' +
                    ", service_id='" + service_id + '\'' +
                    ", service_icon='" + service_icon + '\'' +
                    ", service_name='" + service_name + '\'' +
                    ", client_type='" + client_type + '\'' +
                    ", type='" + type + '\'' +
                    ", level=" + level +
                    ", select=" + select +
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
         * Order here defines the parcel layout: six strings, then the child list, then level, then
         * select as one byte (1 for true, 0 for false). A new field must be added at the matching
         * spot in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.service_id);
            dest.writeString(this.service_icon);
            dest.writeString(this.service_name);
            dest.writeString(this.client_type);
            dest.writeString(this.type);
            dest.writeTypedList(this.list);
            dest.writeInt(this.level);
            dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        }

        public ServiceTypeInfo() {
        }

        /**
         * Reads fields back in exactly the order writeToParcel wrote them, because a mismatch
         * shifts every later read. A null child list written by writeTypedList comes back as null.
         */
        protected ServiceTypeInfo(Parcel in) {
            this.id = in.readString();
            this.service_id = in.readString();
            this.service_icon = in.readString();
            this.service_name = in.readString();
            this.client_type = in.readString();
            this.type = in.readString();
            this.list = in.createTypedArrayList(ServiceTypeInfo.CREATOR);
            this.level = in.readInt();
            this.select = in.readByte() != 0;
        }

        /**
         * Required by Parcelable for unparceling. createFromParcel delegates to the protected
         * constructor, and reading the nested list uses this same creator.
         */
        public static final Creator<ServiceTypeInfo> CREATOR = new Creator<ServiceTypeInfo>() {
            @Override
            public ServiceTypeInfo createFromParcel(Parcel source) {
                return new ServiceTypeInfo(source);
            }

            @Override
            public ServiceTypeInfo[] newArray(int size) {
                return new ServiceTypeInfo[size];
            }
        };
    }
}
