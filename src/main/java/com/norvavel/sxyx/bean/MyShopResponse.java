/*
 * Holds the supplier list in data and makes each MyShopInfo a Parcelable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor handle the same seventeen
 * fields in the same order, with cus_file written as a string list and every other field as a
 * string. A CREATOR rebuilds entries from a Parcel.
 */
package com.norvavel.sxyx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的商家响应实体
 */
public class MyShopResponse extends BaseResponse{
	public List<MyShopInfo> data;
	
	public static class MyShopInfo implements Parcelable{
		/**
		 * "cus_full_name": "商家名称",
		 "cus_id": "",//供应商ID
		 "cus_addr": "",//供应商地址
		 "cus_boss": "法人",
		 "cus_cards": "身份证号",
		 "link_name": "联系人",
		 "link_phone": "电话",
		 "link_email": "邮箱",
		 "cus_file": ["营业执照", "银行开户证明", "卫生许可证", "QS证", "老板证件"],
		 "date": "创建日期",
		 "isdel": "供应商状态 0-正常 1-删除"
		 */
		public String cus_boss_tel;
		public String supplier_id;
		public String cus_full_name;
		public String cus_addr;
		public String cus_boss;
		public String cus_cards;
		public String link_name;
		public String link_phone;
		public String link_phone_two;
		public String link_email;
		/**
		 * ArrayList because createStringArrayList returns that type when the entry is read back.
		 */
		public ArrayList<String> cus_file;
		public String create_uid;
		public String create_name;
		public String u_headpic;
		public String create_time;
		public String date;
		public String isdel;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(supplier_id);
			dest.writeString(cus_full_name);
			dest.writeString(cus_addr);
			dest.writeString(cus_boss);
			dest.writeString(cus_cards);
			dest.writeString(link_name);
			dest.writeString(link_phone);
			dest.writeString(link_phone_two);
			dest.writeString(link_email);

			dest.writeStringList(cus_file);
			dest.writeString(create_uid);
			dest.writeString(create_name);
			dest.writeString(u_headpic);
			dest.writeString(create_time);
			dest.writeString(date);
			dest.writeString(isdel);
			// cus_boss_tel is declared first but parceled last; the constructor also reads it
			// last, and both ends must move together if it changes.
			dest.writeString(cus_boss_tel);
		}

		/**
		 * Empty constructor for creating an entry without a Parcel.
		 */
		public MyShopInfo(){}

		/**
		 * Mirrors writeToParcel field for field; reading a string list where a string was written,
		 * or the reverse, would shift every later field.
		 */
		protected MyShopInfo(Parcel in) {
			supplier_id = in.readString();
			cus_full_name = in.readString();
			cus_addr = in.readString();
			cus_boss = in.readString();
			cus_cards = in.readString();
			link_name = in.readString();
			link_phone = in.readString();
			link_phone_two = in.readString();
			link_email = in.readString();
			// A null cus_file written by writeStringList reads back as null.
			cus_file = in.createStringArrayList();
			create_uid = in.readString();
			create_name = in.readString();
			u_headpic = in.readString();
			create_time = in.readString();
			date = in.readString();
			isdel = in.readString();
			cus_boss_tel = in.readString();
		}

		@Override
		public int describeContents() {
			// Returns 0 because the contents hold no file descriptors.
			return 0;
		}

		/**
		 * Required by Parcelable; newArray returns an array of nulls of the requested size.
		 */
		public static final Creator<MyShopInfo> CREATOR = new Creator<MyShopInfo>() {
			@Override
			public MyShopInfo createFromParcel(Parcel in) {
				return new MyShopInfo(in);
			}

			@Override
			public MyShopInfo[] newArray(int size) {
				return new MyShopInfo[size];
			}
		};
	}
}
