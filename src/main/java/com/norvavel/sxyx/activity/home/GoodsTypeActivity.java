/*
 * Multi-select picker that shows goods types as tags in a flex layout, allows at most max_count
 * picks and hands them back through the activity result. init reads the earlier picks and the cap,
 * then loads the type list with a GET request. setData marks entries whose id matches an earlier
 * pick and builds one tag view per entry, labelled with its list index. A shared click listener
 * toggles each entry and keeps linkedList as the selected views in pick order, dropping the oldest
 * once the cap is reached. The OK button returns every selected entry under "TypeInfo".
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.annotations.SerializedName;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.AppUtil;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GoodsTypeActivity extends BaseActivity implements View.OnClickListener {
    private FlexboxLayout flexboxLayout;
    /**
     * Shared by every tag; it finds the entry through the Integer index stored as the view's tag.
     */
    private View.OnClickListener mOnClickListener;
    private List<GoodsTypeInfo> list;
    /**
     * Selected tag views, oldest first; the head is deselected when a new pick would exceed
     * max_count.
     */
    private LinkedList<View> linkedList;
    /**
     * Cap on selections; 3 when the caller passed no count.
     */
    private int max_count;
    private ArrayList<GoodsTypeInfo> selected;

    /**
     * The caller gets the picks back in onActivityResult under requestCode, and count sets the
     * cap.
     */
    public static void start(Activity context, ArrayList<GoodsTypeInfo> selected, int requestCode, int count) {
        Intent intent = new Intent(context, GoodsTypeActivity.class);
        intent.putParcelableArrayListExtra("selected", selected);
        intent.putExtra("count", count);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_goods_type;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        selected = getIntent().getParcelableArrayListExtra("selected");
        max_count = getIntent().getIntExtra("count", 3);
        linkedList = new LinkedList<>();
        ((TextView) $(R.id.tv_tip)).setText("最多选择" + max_count + "个分类");
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);
        flexboxLayout = (FlexboxLayout) $(R.id.flexboxLayout);
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsTypeInfo info = list.get((Integer) v.getTag());
                if (info.select) {
                    linkedList.remove(v);
                    v.setBackgroundColor(0xffefeff4);
                    ((TextView) v).setTextColor(0xff1a1a1a);
                } else {
                    // Example with a cap of 3 and A, B, C selected: tapping D removes A from the
                    // head, clears its select flag and restores its colours, leaving B, C, D.
                    if (linkedList.size() == max_count) {
                        View first = linkedList.removeFirst();
                        list.get((Integer) first.getTag()).select = false;
                        first.setBackgroundColor(0xffefeff4);
                        ((TextView) first).setTextColor(0xff1a1a1a);
                    }
                    linkedList.addLast(v);
                    v.setBackgroundColor(0xff2c83f2);
                    ((TextView) v).setTextColor(0xffffffff);
                }
                // Flipped last, because both branches above test the value from before this tap.
                info.select = !info.select;
            }
        };
        getTypeInfo();
    }

    private void getTypeInfo() {
        // The query string is built by hand, with the app version code and a language flag of 1
        // for Chinese and 0 otherwise.
        String url = String.format("%s?sxyxUserToken=%s&version=%s&language=%s", WebAPI.GETPRODUCTTYPE, UserInfoCache.getInstance().getUserInfo().sxyxUserToken, Integer.toString(AppUtil.getVersionCode()), AppApplication.getInstance().isChinese ? "1" : "0");
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<GoodsTypeResponse>() {
            @Override
            public void onSuccess(GoodsTypeResponse rsp) {
                // A null data field, an error or a failure leaves list null and no tags shown; OK
                // then finishes without setting a result, so the caller gets RESULT_CANCELED.
                if (rsp.data != null) {
                    list = rsp.data;
                    setData();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void setData() {
        if (selected != null) {
            for (int x = 0; x < selected.size(); x++) {
               // Earlier picks are matched by id, since positions from a previous load may have
               // shifted or fallen out of range.
               String id = selected.get(x).id;
               for (GoodsTypeInfo item : list) {
                   if (id != null && id.equals(item.id)) {
                       item.select = true;
                   }
               }
            }
        }
        for (int x = 0; x < list.size(); x++) {
            GoodsTypeInfo info = list.get(x);
            // Records the index within the current list.
            info.position = x;
            TextView tag = new TextView(this);
            tag.setText(info.type);
            tag.setTextSize(14);
            tag.setPadding(20, 20, 20, 20);
            if (info.select) {
                // Earlier picks are queued in list order, not in their original pick order, so the
                // one shown first is dropped first when the cap is hit.
                linkedList.add(tag);
                tag.setBackgroundColor(0xff2c83f2);
                tag.setTextColor(0xffffffff);
            } else {
                tag.setTextColor(0xff1a1a1a);
                tag.setBackgroundColor(0xffefeff4);
            }
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 20, 0, 0);
            flexboxLayout.addView(tag, params);
            // This index is what the click listener uses to look the entry up in list.
            tag.setTag(x);
            tag.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_ok:
                if (list != null) {
                    // Entries are collected in list order, whatever order they were tapped in.
                    ArrayList<GoodsTypeInfo> infos=new ArrayList<>();
                    for (int x = 0; x < list.size(); x++) {
                        GoodsTypeInfo info=list.get(x);
                        if (info.select){
                            infos.add(info);
                        }
                    }
                    setResult(RESULT_OK,new Intent().putParcelableArrayListExtra("TypeInfo",infos));
                }
                finish();
                break;
        }
    }

    /**
     * One selectable type; Parcelable so selections can go to and from the caller in intents.
     */
    public static class GoodsTypeInfo implements Parcelable {
        public String id;
        /**
         * Gson fills this field from the JSON key "title".
         */
        @SerializedName("title")
        public String type;
        public boolean select;
        public int position;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order type, id, position, select must match the reads in the Parcel constructor.
            dest.writeString(this.type);
            dest.writeString(this.id);
            dest.writeInt(this.position);
            dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        }

        protected GoodsTypeInfo(Parcel in) {
            this.type = in.readString();
            this.id = in.readString();
            this.position = in.readInt();
            this.select = in.readByte() != 0;
        }

        public static final Creator<GoodsTypeInfo> CREATOR = new Creator<GoodsTypeInfo>() {
            @Override
            public GoodsTypeInfo createFromParcel(Parcel source) {
                return new GoodsTypeInfo(source);
            }

            @Override
            public GoodsTypeInfo[] newArray(int size) {
                return new GoodsTypeInfo[size];
            }
        };
    }

    private static class GoodsTypeResponse extends BaseResponse {
        List<GoodsTypeInfo> data;
    }
}
