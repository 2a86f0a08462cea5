/*
 * Lets the user drill down a category tree one screen per level. Each screen fetches the children
 * of the category picked on the previous screen and lists them. Tapping a row writes that category
 * into the path list at this screen's level and starts a new screen at level + 1, passing the path
 * as a Parcelable extra. When a level has no children, or the user confirms, complete joins the
 * path names with '>' and starts one of four target screens chosen by type. That screen receives
 * the joined text, the first entry's label_sys_id and the last entry's serial_no.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.AddGoodsActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ClassifySearchFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.ArrayList;
import java.util.List;

public class GoodsClassificationActivity extends BaseActivity implements View.OnClickListener {
    private ClassificationAdapter adapter;
    private ClassifySearchFragment fragment;
    /**
     * Chooses the receiving screen in complete: 0 demand, 1 supply, 2 and 3 the two add-goods
     * screens; any other value starts nothing.
     */
    private int type;
    /**
     * Depth of this screen, equal to the number of path entries inherited from earlier screens; 0
     * for the root.
     */
    private int level;
    /**
     * Chosen categories from the root down; index i holds the pick made on the screen at level i.
     */
    private ArrayList<GoodsClassificationInfo> classify_list;

    public static void start(Context context, int type, int level, ArrayList<GoodsClassificationInfo> classify_list) {
        Intent intent = new Intent(context, GoodsClassificationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("level", level);
        intent.putParcelableArrayListExtra("classify_list", classify_list);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_goods_classification;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);
        level = getIntent().getIntExtra("level", 0);

        String label_sys_id;
        // The root starts with an empty path and requests categories with a null label_sys_id.
        if (level == 0) {
            classify_list = new ArrayList<>();
            label_sys_id = null;
        } else {
            classify_list = getIntent().getParcelableArrayListExtra("classify_list");
            // The entry at level - 1 is the category tapped on the previous screen; its title, or
            // its alias when the title is empty, names this screen, and its label_sys_id is the
            // parent whose children are fetched.
            GoodsClassificationInfo info = classify_list.get(level - 1);
            ((TextView) $(R.id.tv_title)).setText(StringUtil.isEmpty(info.title) ? info.cate_sys_name_alias : info.title);
            label_sys_id = info.label_sys_id;
        }
        Log.e("GoodsClassification", "level: " + level + " classify_list: " + classify_list);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_confirm).setOnClickListener(this);
        $(R.id.layout_search).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) $(R.id.rv_classification);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ClassificationAdapter();
        recyclerView.setAdapter(adapter);
        getClassification(label_sys_id);
    }

    private void getClassification(String label_sys_id) {
        loading(true);
        // Both tokens are read straight from the cached user, so a logged-in user is required
        // here.
        LoginResponse.UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        HttpManager.post()
                .url(WebAPI.GETPRODUCTCATEGORY)
                .addParams("label_sys_id", label_sys_id)
                .addParams("sxyxUserToken", userInfo.sxyxUserToken)
                .addParams("userCenterToken", userInfo.userCenterToken)
                .execute(new HttpManager.ResponseCallback<GoodsClassificationResponse>() {
                    @Override
                    public void onSuccess(GoodsClassificationResponse rsp) {
                        loading(false);
                        // No children means the chosen category is a leaf, so the path is finished
                        // at once; at the root the path is empty and complete() returns without
                        // acting.
                        if (rsp != null && rsp.data != null && rsp.data.size() != 0) {
                            adapter.setData(rsp.data);
                        } else {
                            complete();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        // Errors only show a toast; the list keeps whatever it showed before.
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                complete();
                break;
            case R.id.layout_search:
                // The search dialog is created on first use and reused on later taps.
                if (fragment == null)
                    fragment = ClassifySearchFragment.newInstance();
                fragment.show(getSupportFragmentManager(), "search");
                break;
        }
    }

    /**
     * Example: path entries titled "Fruit" and one with an empty title and alias "Apple" give
     * "Fruit>Apple", with label_sys_id from the first entry and serial_no from the last.
     */
    private void complete() {
        if (classify_list.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < classify_list.size(); x++) {
            if (x > 0) sb.append('>');
            sb.append(StringUtil.isEmpty(classify_list.get(x).title) ? classify_list.get(x).cate_sys_name_alias : classify_list.get(x).title);
        }
        complete(sb.toString(), classify_list.get(0).label_sys_id, classify_list.get(classify_list.size() - 1).serial_no);
    }

    public void complete(String classification, String label_sys_id, String serial_no) {
        Intent intent = null;
        if (type == 0) {
            intent = new Intent(this, DemandActivity.class);
        } else if (type == 1) {
            intent = new Intent(this, SupplyActivity.class);
        } else if (type == 2) {
            intent = new Intent(this, AddGoodsActivity.class);
        } else if (type == 3) {
            intent = new Intent(this, com.norvavel.sxyx.activity.mine.AddGoodsActivity.class);
        }
        if (intent != null) {
            // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target in the
            // task, finishing the stacked classification screens above it and delivering this
            // intent to it instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("classification", classification);
            intent.putExtra("label_sys_id", label_sys_id);
            intent.putExtra("serial_no", serial_no);
            startActivity(intent);
        }
    }

    /**
     * One category node; Parcelable so the whole path list can travel in an intent.
     */
    static public class GoodsClassificationInfo implements Parcelable {
        String label_id;
        String label_sys_id;
        String level_no;
        String serial_no;
        String title;
        String cate_sys_name_alias;

        @Override
        public String toString() {
            // Used by the path log in init; cate_sys_name_alias is not printed.
            return String.format(" {label_id=%s, label_sys_id=%s, level_no=%s, serial_no=%s, title=%s} ", label_id, label_sys_id, level_no, serial_no, title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order written here must match the read order in the Parcel constructor, or
            // fields are shifted into each other.
            dest.writeString(this.label_id);
            dest.writeString(this.label_sys_id);
            dest.writeString(this.level_no);
            dest.writeString(this.serial_no);
            dest.writeString(this.title);
            dest.writeString(this.cate_sys_name_alias);
        }

        public GoodsClassificationInfo() {
        }

        protected GoodsClassificationInfo(Parcel in) {
            this.label_id = in.readString();
            this.label_sys_id = in.readString();
            this.level_no = in.readString();
            this.serial_no = in.readString();
            this.title = in.readString();
            this.cate_sys_name_alias = in.readString();
        }

        public static final Parcelable.Creator<GoodsClassificationInfo> CREATOR = new Parcelable.Creator<GoodsClassificationInfo>() {
            @Override
            public GoodsClassificationInfo createFromParcel(Parcel source) {
                return new GoodsClassificationInfo(source);
            }

            @Override
            public GoodsClassificationInfo[] newArray(int size) {
                return new GoodsClassificationInfo[size];
            }
        };
    }

    static public class GoodsClassificationResponse extends BaseResponse {
        List<GoodsClassificationInfo> data;
    }

    private class ClassificationAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Holds GoodsClassificationInfo items; bindData casts each one back.
         */
        private List list;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            // Rows are a fixed 150 pixels high, with the text vertically centred and a 1-pixel
            // divider at the bottom.
            frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));

            TextView textView = new TextView(context);
            textView.setTextColor(0xff666666);
            textView.setTextSize(14);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            layoutParams.leftMargin = 30;
            frameLayout.addView(textView, layoutParams);

            View view = new View(context);
            view.setBackgroundColor(0xffe0e0e0);
            frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
            ViewHolder viewHolder = new ViewHolder(frameLayout);
            // The text view is kept on the holder so bindData can set it without a lookup.
            viewHolder.text = textView;
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void bindData(Object data) {
                GoodsClassificationInfo info = (GoodsClassificationInfo) data;
                // The item is stored on the row so the click handler knows which category was
                // tapped.
                itemView.setTag(data);
                text.setText(StringUtil.isEmpty(info.title) ? info.cate_sys_name_alias : info.title);
            }

            @Override
            public void onClick(View v) {
                GoodsClassificationInfo tag = (GoodsClassificationInfo) itemView.getTag();

                // This screen's list may still hold entries at this level or deeper from an
                // earlier tap; for level 1 and [A, B, C], indexes 2 and 1 are removed, leaving
                // [A], and the new pick X then gives [A, X].
                if (classify_list.size() > level) {
                    int i = classify_list.size() - 1;
                    while (i >= level) {
                        classify_list.remove(i--);
                    }
                }
                classify_list.add(level, tag);
                // The next screen gets the updated path and reads its parent from index level.
                start(v.getContext(), type, level + 1, classify_list);
            }
        }
    }
}
