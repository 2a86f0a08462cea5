/*
 * Holds the parsed SKU reply: data carries the product id, name and SKU list. Each SKU can be
 * passed between Android components as a Parcelable. product_num is the only SKU field with a
 * setter, so it is the one value callers change after parsing, to record how many of that SKU were
 * picked.
 */
package com.norvavel.kdb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of GET_GOOD_SKU: one product with its SKUs; product_num is the count picked for a SKU.
 */
public class GoodSKUResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String product_id;
        private String name;
        private List<SkuDataBean> sku_data;

        public String getProduct_id() {
            return product_id;
        }

        public String getName() {
            return name;
        }

        public List<SkuDataBean> getSku_data() {
            return sku_data;
        }

        public void setSku_data(List<SkuDataBean> sku_data) {
            this.sku_data = sku_data;
        }

        /**
         * Parcelable rather than Serializable, so a SKU can go through Intent extras or Bundles
         * with Android's own parcel format.
         */
        public static class SkuDataBean implements Parcelable {
            private String id;
            private String sku_name;
            private String untax_price;
            private int product_num;

            public String getId() {
                return id;
            }

            public String getSku_name() {
                return sku_name;
            }

            public String getUntax_price() {
                return untax_price;
            }

            public int getProduct_num() {
                return product_num;
            }

            public void setProduct_num(int product_num) {
                this.product_num = product_num;
            }

            @Override
            public int describeContents() {
                // No file descriptors are written, so the content flags are 0.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written in the order id, sku_name, untax_price, product_num. The Parcel
                // constructor reads them back in the same order, so a field added here must be
                // read at the matching spot there, or every later value is shifted.
                dest.writeString(this.id);
                dest.writeString(this.sku_name);
                dest.writeString(this.untax_price);
                dest.writeInt(this.product_num);
            }

            public SkuDataBean() {
            }

            protected SkuDataBean(Parcel in) {
                this.id = in.readString();
                this.sku_name = in.readString();
                this.untax_price = in.readString();
                this.product_num = in.readInt();
            }

            /**
             * Android's Parcelable machinery looks up CREATOR to rebuild a SkuDataBean from a
             * Parcel. newArray lets typed arrays of the bean be made.
             */
            public static final Creator<SkuDataBean> CREATOR = new Creator<SkuDataBean>() {
                @Override
                public SkuDataBean createFromParcel(Parcel source) {
                    return new SkuDataBean(source);
                }

                @Override
                public SkuDataBean[] newArray(int size) {
                    return new SkuDataBean[size];
                }
            };
        }
    }
}
