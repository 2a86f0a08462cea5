/*
 * Models the message list reply and two Parcelable types, MessageParameter and MessageProduct.
 * data holds MessageInfo entries with int codes for module, type and audit type, text fields, and
 * a local select flag. Both Parcelable types can be written to and rebuilt from an Android Parcel.
 * A MessageParameter carries its products through MessageProduct's CREATOR. In each class the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.norvavel.sxyx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 响应体
 */
public class MessageResponse extends BaseResponse {

    public List<MessageInfo> data;

    public static class MessageInfo {
        //所属模块（1:系统，2:消息中心）
        public int property;
        //消息类型（1.需求应答，2:需求已闭,3:需求已取消成功,4:需求已被拒绝,5:需求结束,6:大榜商品已下架,7:大榜商品已售完,8:竞价商品已下架,9:竞价商品已初拍，10:竞价商品已中拍，11:竞价商品已围观，
        // 12:竞价商品未中拍，13:竞价商品未围观，14:竞价商品已售完，15:发布信息已审核通过，16:发布信息未通过,17:发布信息待审核,18:大榜拼单,参数）
        public int type;
        //审核类型(1:通过,2:未通过，3:待审核)
        public int audit_type;

        public String id;//消息id
        public String message;//消息内容
        public String creatTime;//消息时间
        public String title;//消息标题
        public String system_user_url;
        public String not_pass_cause;//系统审核不通过原因
        public String is_read;
        public String publish_user_id;
        public String publish_user_name;
        public String classify;
        public String parameter;//根据type指定
        public String pic_url;


        public boolean select;//表示信息是否已删除


    }

    public static class MessageParameter implements Parcelable{
        public String s_id;
        public String news_type_name;
        public String new_type;
        public String icon;
        public String user_name;
        public String time;
        public String title;
        public String video_url;
        public String video_pic;
        public String pic_url;
        public int type;
        public ArrayList<MessageProduct> produces;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes only s_id, icon, user_name, time and the produces list, in that order. The other
         * fields are not written, so a copy rebuilt from the Parcel has them null, and type 0.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.s_id);
            parcel.writeString(this.icon);
            parcel.writeString(this.user_name);
            parcel.writeString(this.time);
            // writeTypedList hands each element to MessageProduct.writeToParcel. A null list is
            // written as a marker that createTypedArrayList reads back as null.
            parcel.writeTypedList(this.produces);
        }

        public MessageParameter(){
        }

        /**
         * Must read in exactly the order writeToParcel writes. Swapping two reads would silently
         * put, say, the icon text into s_id.
         */
        protected MessageParameter(Parcel parcel){
            this.s_id = parcel.readString();
            this.icon = parcel.readString();
            this.user_name = parcel.readString();
            this.time = parcel.readString();
            this.produces = parcel.createTypedArrayList(MessageProduct.CREATOR);
        }

        /**
         * Android looks up this public static CREATOR field when rebuilding the object from a
         * Parcel. newArray only allocates an array of the requested size, with every slot null.
         */
        public static final Creator<MessageParameter> CREATOR = new Creator<MessageParameter>(){
            @Override
            public MessageParameter createFromParcel(Parcel parcel) {
                return new MessageParameter(parcel);
            }

            @Override
            public MessageParameter[] newArray(int i) {
                return new MessageParameter[i];
            }
        };




    }

   public static class MessageProduct implements Parcelable{
        public String id;
        public String img;
        public String name;
        public String box_quantity;
        public String price;

       @Override
       public int describeContents() {
           return 0;
       }

       /**
        * Writes all five fields in declaration order, and the constructor below reads them back in
        * the same order. Adding a field therefore means adding it at the same position in both
        * places.
        */
       @Override
       public void writeToParcel(Parcel parcel, int i) {
           parcel.writeString(this.id);
           parcel.writeString(this.img);
           parcel.writeString(this.name);
           parcel.writeString(this.box_quantity);
           parcel.writeString(this.price);
       }

       public MessageProduct(){
       }

       protected MessageProduct(Parcel parcel){
           this.id = parcel.readString();
           this.img = parcel.readString();
           this.name = parcel.readString();
           this.box_quantity = parcel.readString();
           this.price = parcel.readString();
       }

       /**
        * Used by MessageParameter's Parcel constructor, through createTypedArrayList, to rebuild
        * each product in its list.
        */
       public static final Creator<MessageProduct> CREATOR=new Creator<MessageProduct>(){
           @Override
           public MessageProduct createFromParcel(Parcel parcel) {
               return new MessageProduct(parcel);
           }

           @Override
           public MessageProduct[] newArray(int i) {
               return new MessageProduct[i];
           }
       };

    }

}
