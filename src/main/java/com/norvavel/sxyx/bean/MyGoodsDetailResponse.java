/*
 * Holds one product detail payload and lets its MyGoodsDetailInfo, with the nested Shop, travel
 * between Android components as a Parcelable. writeToParcel writes every field in a fixed sequence
 * and the Parcel constructor reads them back in that same sequence, so the two must always change
 * together. Shop follows the same pattern for its two strings. Each CREATOR builds instances from
 * a Parcel through the protected constructor, and isSelect and position are parceled along with
 * the rest.
 */
package com.norvavel.sxyx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Description:我的商品列表 详情响应
 */
public class MyGoodsDetailResponse extends BaseResponse {
	public MyGoodsDetailInfo data;

	public static class MyGoodsDetailInfo implements Parcelable {

		//"id":17,
		//"product_id":85,
		//"supplier_id":71,
		//"provide_id":1,
		//"price":"120.100",
		//"supply_price":"12.120",
		//"box_quantity":2,
		//"unit":"箱",
		//"name":"12",
		//"classify":4,
		//"publishType":,
		//"label_sys_id":,
		//"remark":"34",
		//"package":"3",
		//"size":"3",
		//"material":"123123",
		//"color":"色色色",
		//"weight":"41KG",
		//"volume":"32",
		//"min_order":"447",
		//"create_uid":"12",
		//"serial_no":"2",
		//"status":"2",
		//"supplier_code":"",
		//"isdel":"0",
		//"ucenterid":"",
		//"audio_path":"",
		//"audio_title":"",
		//"audio_time":"",
		//"audio_addtime":"",

		public String id;
		public String product_id; // 商品id
		public String supplier_id;
		public String provide_id;
		public String price;  // 客户售价
		public String supply_price; // 商品供应商价格
		public String box_quantity; // 每箱数量
		public String unit;  //单位
		public String name; // 商品名称
		public String publishType;
		public String classify;
		public String label_sys_id;
		public String remark;
		/**
		 * Java reserves package as a keyword, so Gson maps the JSON key package onto the field
		 * pack.
		 */
		@SerializedName("package")
		public String pack;
		public String size;
		public String material;
		public String color;
		public String weight;
		public String volume;
		public String min_order;
		public String serial_no; // 商品编号
		public String supplier_code;
		public String ucenterid;
		public String audio_path;
		public String audio_title;
		public String audio_time;
		public String audio_addtime;
		public Shop shop;
		/**
		 * Declared as ArrayList because createStringArrayList returns that type when the detail is
		 * read back from a Parcel.
		 */
		public ArrayList<String> pic;

		public boolean isSelect; // 记录是否被选中
		public int position; // 记录位置

		
		/**
		 * The no-argument constructor leaves every field at its default, for building instances
		 * without a Parcel.
		 */
		public MyGoodsDetailInfo(){}

		/**
		 * Reads fields in exactly the order writeToParcel wrote them, which is not declaration
		 * order; for example volume comes right after name and supply_price just before isSelect.
		 * Reading out of step would put values into the wrong fields.
		 */
		protected MyGoodsDetailInfo(Parcel in) {
			id = in.readString();
			product_id = in.readString();
			supplier_id = in.readString();
			price = in.readString();
			box_quantity = in.readString();
			unit = in.readString();
			name = in.readString();
			volume = in.readString();
			weight = in.readString();
			remark = in.readString();
			material = in.readString();
			color = in.readString();
			size = in.readString();
			supplier_code = in.readString();
			// Passes Shop's class loader so the nested Parcelable can be found; a null shop
			// written by writeParcelable comes back as null.
			shop = in.readParcelable(Shop.class.getClassLoader());
			// A null pic list written by writeStringList reads back as null.
			pic = in.createStringArrayList();
			provide_id = in.readString();
			publishType = in.readString();
			classify = in.readString();
			serial_no = in.readString();
			label_sys_id = in.readString();
			pack = in.readString();
			min_order = in.readString();
			supply_price = in.readString();
			// isSelect travels as one byte, and any non-zero byte reads back as true.
			isSelect = in.readByte() != 0;
			position = in.readInt();
			ucenterid = in.readString();
			audio_path = in.readString();
			audio_title = in.readString();
			audio_time = in.readString();
			audio_addtime = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(product_id);
			dest.writeString(supplier_id);
			dest.writeString(price);
			dest.writeString(box_quantity);
			dest.writeString(unit);
			dest.writeString(name);
			dest.writeString(volume);
			dest.writeString(weight);
			dest.writeString(remark);
			dest.writeString(material);
			dest.writeString(color);
			dest.writeString(size);
			dest.writeString(supplier_code);

			// Shop is written as a nested Parcelable, with the caller's flags passed through.
			dest.writeParcelable(shop, flags);

			dest.writeStringList(pic);
			dest.writeString(provide_id);
			dest.writeString(publishType);
			dest.writeString(classify);
			dest.writeString(serial_no);
			dest.writeString(label_sys_id);
			dest.writeString(pack);
			dest.writeString(min_order);
			dest.writeString(supply_price);
			// Booleans are stored as a byte, 1 for true and 0 for false, matching the readByte
			// check in the constructor.
			dest.writeByte((byte) (isSelect ? 1 : 0));
			dest.writeInt(position);
			dest.writeString(ucenterid);
			dest.writeString(audio_path);
			dest.writeString(audio_title);
			dest.writeString(audio_time);
			dest.writeString(audio_addtime);
		}

		@Override
		public int describeContents() {
			// Returns 0 because the contents hold no file descriptors.
			return 0;
		}

		/**
		 * Android uses this CREATOR to rebuild instances; newArray returns an array of nulls of
		 * the requested size.
		 */
		public static final Creator<MyGoodsDetailInfo> CREATOR = new Creator<MyGoodsDetailInfo>() {
			@Override
			public MyGoodsDetailInfo createFromParcel(Parcel in) {
				return new MyGoodsDetailInfo(in);
			}

			@Override
			public MyGoodsDetailInfo[] newArray(int size) {
				return new MyGoodsDetailInfo[size];
			}
		};
	}

	/**
	 * Parceled as a nested object of the detail, holding a customer name and id.
	 */
	public static class Shop implements Parcelable {
		public String cus_full_name;
		public String cus_id;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(cus_full_name);
			dest.writeString(cus_id);
		}

		public Shop(){}

		/**
		 * Reads cus_full_name then cus_id, the same order writeToParcel uses.
		 */
		protected Shop(Parcel in) {
			cus_full_name = in.readString();
			cus_id = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Shop> CREATOR = new Creator<Shop>() {
			@Override
			public Shop createFromParcel(Parcel in) {
				return new Shop(in);
			}

			@Override
			public Shop[] newArray(int size) {
				return new Shop[size];
			}
		};
	}
}
