/*
 * Manages goods grouped by category in two panes: a list of category titles and a two-column grid
 * showing the goods of the highlighted category. The full list is fetched from the server into
 * mGoodsTypeInfoList. The shared index select ties the panes together: clicking a title sets it
 * and swaps the grid's data. Typing in the search box builds filtered copies of the categories
 * that reuse the same goods objects, so boxes ticked during a search are still seen by delete.
 * Edit mode shows checkboxes and turns the add button into delete, and an add-success event
 * triggers a refetch.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.member.GoodsDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.GoodsManageResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.DividerDecoration;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the screen with no extras; all data comes from the request made in init.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsManageActivity.class);
        context.startActivity(intent);
    }

    private TypeAdapter typeAdapter;
    private GoodsAdapter goodsAdapter;

    private TextView tv_add, tv_edit;
    private EditText et_search;
    private ImageView iv_clear;

    private View layout_empty, layout_search_empty;

    /**
     * Full, unfiltered category list from the last successful fetch, and null before one arrives.
     * Search results are separate lists, but their goods entries are the same objects as here.
     */
    private List<GoodsManageResponse.GoodsTypeInfo> mGoodsTypeInfoList;

    /**
     * Index of the highlighted category in whichever list the category pane shows, the full list
     * or a search result. TypeAdapter reads it while binding to decide which title is highlighted.
     */
    private int select = 0;

    /**
     * Screen-level edit mode, toggled by tv_edit; it is pushed into GoodsAdapter through edit()
     * and decides whether tv_add adds or deletes.
     */
    private boolean isEdit;

    @Override
    protected boolean needEventBus() {
        return true;
    }

    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        tv_add = (TextView) $(R.id.tv_add);
        tv_edit = (TextView) $(R.id.tv_edit);
        et_search = (EditText) $(R.id.et_search);
        iv_clear = (ImageView) $(R.id.iv_clear);

        layout_empty = $(R.id.layout_empty);
        layout_search_empty = $(R.id.layout_search_empty);

        RecyclerView rv_cateList = (RecyclerView) $(R.id.rv_title);
        RecyclerView rv_goodsList = (RecyclerView) $(R.id.rv_goods);
        // Keeps up to 20 offscreen goods views, so scrolling back over recent items can reuse them
        // without a rebind.
        rv_goodsList.setItemViewCacheSize(20);

        rv_cateList.setLayoutManager(new LinearLayoutManager(this));
        rv_cateList.addItemDecoration(new DividerDecoration(0xFFCCCCCC, 2));
        typeAdapter = new TypeAdapter();
        rv_cateList.setAdapter(typeAdapter);

        rv_goodsList.setLayoutManager(new GridLayoutManager(this, 2));
        goodsAdapter = new GoodsAdapter();
        rv_goodsList.setAdapter(goodsAdapter);

        iv_clear.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        $(R.id.btn_add).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text filters both panes. Cleared text restores the full list at the current
                // select index, which search may have reset to 0.
                if (!isEmpty(et_search.getText())) {
                    search(et_search.getText().toString().trim());
                } else if (mGoodsTypeInfoList != null && !mGoodsTypeInfoList.isEmpty()) {
                    layout_search_empty.setVisibility(View.GONE);
                    typeAdapter.setData(mGoodsTypeInfoList);
                    goodsAdapter.setData(mGoodsTypeInfoList.get(select).goods);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the box holds text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        getAllGoods();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Setting null text fires the TextWatcher, which restores the full list; the
                // no-results view is then hidden explicitly.
                et_search.setText(null);
                layout_search_empty.setVisibility(View.GONE);
                break;

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_add:

                // In edit mode this button deletes the ticked goods; otherwise it opens the add
                // screen, as btn_add always does.
                if (isEdit) {
                    delete();
                } else {
                    AddGoodsActivity.start(this, 0);
                }

                break;

            case R.id.btn_add:
                AddGoodsActivity.start(this, 0);
                break;

            case R.id.tv_edit:
                // Flips the mode, relabels both buttons and makes the grid rebind so checkboxes
                // show or hide.
                isEdit = !isEdit;
                tv_edit.setText(isEdit ? R.string.ok : R.string.edit);
                tv_add.setText(isEdit ? R.string.delete_del : R.string.add);
                goodsAdapter.edit(isEdit);
                break;
        }
    }

    private void getAllGoods() {
        // Fetches every category with its goods, sending no parameters; errors and failures leave
        // the panes as they were.
        HttpManager.post().url(WebAPI.GETPRODUCTSBYNAME)
                .execute(new HttpManager.ResponseCallback<GoodsManageResponse>() {
                    @Override
                    public void onSuccess(GoodsManageResponse response) {

                        if (response.data != null && response.data.size() > 0) {
                            layout_empty.setVisibility(View.GONE);
                            mGoodsTypeInfoList = response.data;
                            // After an add, type_id names the category to show. With categories A,
                            // B, C and type_id equal to C's id, select becomes 2. If nothing
                            // matches, select keeps its previous value.
                            if (!isEmpty(type_id)) {
                                for (int i = 0; i < mGoodsTypeInfoList.size(); i++) {
                                    GoodsManageResponse.GoodsTypeInfo typeInfo = mGoodsTypeInfoList.get(i);

                                    if (type_id.equals(typeInfo.type_id)) {
                                        select = i;
                                        break;
                                    }
                                }
                            }

                            typeAdapter.setData(mGoodsTypeInfoList);
                            goodsAdapter.setData(mGoodsTypeInfoList.get(select).goods);
                        } else {
                            // An empty or null data list shows the empty view but leaves the
                            // previous list and adapters untouched.
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    private void search(String name) {
        // Does nothing before the first successful fetch, so typing then leaves the panes
        // unchanged.
        if (mGoodsTypeInfoList != null && mGoodsTypeInfoList.size() > 0) {

            List<GoodsManageResponse.GoodsTypeInfo> result = new ArrayList<>();

            // Match the typed text literally, ignoring case
            Pattern p = Pattern.compile(Pattern.quote(name), Pattern.CASE_INSENSITIVE);

            for (GoodsManageResponse.GoodsTypeInfo typeInfo : mGoodsTypeInfoList) {

                // Each category is copied holding only its matching goods. The GoodsInfo objects
                // are shared, not copied, so isSelect flags set during a search land in
                // mGoodsTypeInfoList. For "ap", a category holding Apple, Pear and Grape yields a
                // copy holding Apple and Grape, since find() matches anywhere in the name.
                GoodsManageResponse.GoodsTypeInfo goodsTypeInfo = new GoodsManageResponse.GoodsTypeInfo();
                goodsTypeInfo.title = typeInfo.title;
                goodsTypeInfo.type_id = typeInfo.type_id;

                goodsTypeInfo.goods = new ArrayList<>();

                for (GoodsManageResponse.GoodsInfo goodsInfo : typeInfo.goods) {

                    if (p.matcher(goodsInfo.product_name).find()) {
                        goodsTypeInfo.goods.add(goodsInfo);
                    }
                }

                // Categories with no matching goods are left out of the result.
                if (goodsTypeInfo.goods.size() > 0) {
                    result.add(goodsTypeInfo);
                }
            }

            Log.e("search()", "Size: " + result.size() + " result:" + result);

            if (result.size() > 0) {
                layout_search_empty.setVisibility(View.GONE);

                // The first matching category is highlighted; select now indexes result, not the
                // full list.
                select = 0;

                typeAdapter.setData(result);
                goodsAdapter.setData(result.get(select).goods);
            } else {
                layout_search_empty.setVisibility(View.VISIBLE);

                // Null clears both panes, since both adapters count a null list as zero items.
                typeAdapter.setData(null);
                goodsAdapter.setData(null);
            }
        }
    }

    private void delete() {
        if (mGoodsTypeInfoList == null) {
            ToastUtil.getInstance().show(R.string.at_least_one_goods);
            return;
        }
        StringBuilder str = new StringBuilder();
        // Ticks are read from the full list, so goods ticked while a filter was showing are
        // included.
        for (GoodsManageResponse.GoodsTypeInfo typeInfo : mGoodsTypeInfoList) {
            for (GoodsManageResponse.GoodsInfo goodsInfo : typeInfo.goods) {

                if (goodsInfo.isSelect) {
                    str.append(goodsInfo.product_id).append(",");
                }
            }
        }

        // An empty builder means nothing is ticked.
        if (isEmpty(str.toString())) {
            ToastUtil.getInstance().show(R.string.at_least_one_goods);
            return;
        }

        // The loading state stays on until one of the three callbacks turns it off.
        loading(true);

        final String goodsId = str.toString();
        // Ids are joined with a trailing comma that is cut off before sending: ticked ids 12 and
        // 40 build "12,40," and send "12,40".
        HttpManager.post().url(WebAPI.DELGOODS)
                .addParams("id", goodsId.substring(0, goodsId.length() - 1))
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {

                        loading(false);

                        ToastUtil.getInstance().show(R.string.delete_fail);
                    }

                    @Override
                    public void onError(String error) {

                        loading(false);

                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {

                        // Walking both lists from the end lets remove(j) and remove(i) drop
                        // entries without shifting indices still to be visited; categories left
                        // without goods are removed too.
                        for (int i = mGoodsTypeInfoList.size() - 1; i >= 0; i--) {

                            GoodsManageResponse.GoodsTypeInfo goodsType = mGoodsTypeInfoList.get(i);

                            List<GoodsManageResponse.GoodsInfo> goodsList = goodsType.goods;

                            for (int j = goodsList.size() - 1; j >= 0; j--) {

                                GoodsManageResponse.GoodsInfo goods = goodsList.get(j);
                                if (goods.isSelect) {
                                    goodsList.remove(j);
                                }
                            }

                            if (goodsList.size() == 0) {
                                mGoodsTypeInfoList.remove(i);
                            }
                        }

                        // The highlight returns to the first category; edit mode stays on after a
                        // delete.
                        select = 0;
                        typeAdapter.setData(mGoodsTypeInfoList);
                        if (mGoodsTypeInfoList.isEmpty()) {
                            goodsAdapter.setData(null);
                            layout_empty.setVisibility(View.VISIBLE);
                        } else {
                            goodsAdapter.setData(mGoodsTypeInfoList.get(select).goods);
                        }

                        // Announces the deletion on the default EventBus.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_DELETE_GOODS));

                        loading(false);
                    }
                });
    }

    /**
     * Category id carried by the last add-success event; getAllGoods uses it to pick the
     * highlighted category, and it stays set for later fetches.
     */
    private String type_id;

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);

        // The event's arg is taken as the added goods' category id, cast to String.
        if (eventCenter.type == EventCenter.EVENT_ADD_GOODS_SUCCESS) {

            type_id = (String) eventCenter.arg;

            getAllGoods();
        }
    }

    //==============================================================================================

    @Override
    protected int getLayout() {
        return R.layout.activity_goods_manage;
    }

    //==============================================================================================

    private class TypeAdapter extends RecyclerView.Adapter<VH> {

        /**
         * Whatever list the activity last passed in, full or filtered; select refers into it.
         */
        private List<GoodsManageResponse.GoodsTypeInfo> list;

        private void setData(List<GoodsManageResponse.GoodsTypeInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * A non-null payload routes the rebind to the payload overload below, which recolors
         * through the holder's select() instead of a full bind.
         */
        private void select(int position) {
            notifyItemChanged(position, 0);
        }

        /**
         * The title view currently painted as selected, so a click can repaint it without
         * rebinding the whole list. Because views are recycled, bindData clears it when that view
         * is bound to another position.
         */
        private TextView pre;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods_name, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {

            try {
                if (payloads != null && payloads.size() != 0) {

                    ViewHolder vh = (ViewHolder) holder;
                    vh.select();
                } else {
                    // An empty payload list falls back to the full bind, which the base adapter
                    // forwards to the two-argument overload.
                    super.onBindViewHolder(holder, position, payloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {

            try {
                // Only the title is passed; the holder reads selection from the outer select
                // field.
                holder.bindData(list.get(position).title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {

            TextView tv_title;

            public ViewHolder(View itemView) {
                super(itemView);

                this.tv_title = (TextView) itemView;

                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select();
                    }
                });
            }

            @Override
            public void bindData(Object data) {

                String title = (String) data;

                // Titles longer than four characters are cut to four plus an ellipsis:
                // "Vegetables" shows as "Vege...", "Fruit" as "Frui...", and "Meat" stays whole.
                String shownTitle = title.length() > 4 ? title.substring(0, 4) + "..." : title;

                tv_title.setText(shownTitle);

                // The bound position matching select gets the highlight colors and becomes pre.
                if (getAdapterPosition() == select) {
                    pre = tv_title;

                    tv_title.setTextColor(0xFFFFFFFF);
                    tv_title.setBackgroundColor(0xFF2C83F2);
                } else {
                    // A recycled view that held the highlight no longer shows the selected item,
                    // so pre is cleared to avoid repainting it later.
                    if (pre == tv_title) {
                        pre = null;
                    }
                    tv_title.setTextColor(0xFF1A1A1A);
                    tv_title.setBackgroundColor(0xFFFFFFFF);
                }
            }

            private void select() {

                // Clicking the title that is already highlighted does nothing.
                if (pre != tv_title) {

                    tv_title.setTextColor(0xFFFFFFFF);
                    tv_title.setBackgroundColor(0xFF2C83F2);

                    if (pre != null) {
                        pre.setTextColor(0xFF1A1A1A);
                        pre.setBackgroundColor(0xFFFFFFFF);
                    }

                    // The new index drives the grid contents here and the highlight in later
                    // binds.
                    select = getAdapterPosition();
                    pre = tv_title;
                    goodsAdapter.setData(list.get(select).goods);
                }
            }
        }
    }

    //==============================================================================================

    private class GoodsAdapter extends RecyclerView.Adapter<VH> {

        /**
         * The same list objects held by the category entries, so removals made in delete also
         * change the list shown here.
         */
        private List<GoodsManageResponse.GoodsInfo> goodsList;

        private void setData(List<GoodsManageResponse.GoodsInfo> goodsList) {
            this.goodsList = goodsList;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(goodsList.get(position));
        }

        @Override
        public int getItemCount() {
            return goodsList == null ? 0 : goodsList.size();
        }

        /**
         * Edit mode as seen by the grid, set only through edit(); notifyDataSetChanged rebinds
         * every item so checkboxes appear or hide.
         */
        private boolean isEdit;

        private void edit(boolean isEdit) {
            this.isEdit = isEdit;
            notifyDataSetChanged();
        }


        private class ViewHolder extends VH implements View.OnClickListener {

            private ImageView iv_image;
            private CheckBox checkbox;
            private TextView tv_name;

            public ViewHolder(View itemView) {
                super(itemView);

                this.iv_image = (ImageView) $(R.id.iv_image);
                this.checkbox = (CheckBox) $(R.id.checkbox);
                this.tv_name = (TextView) $(R.id.tv_name);

                // Both the checkbox and the whole row route to onClick below, told apart by view
                // id.
                checkbox.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void bindData(Object data) {

                GoodsManageResponse.GoodsInfo goods = (GoodsManageResponse.GoodsInfo) data;

                checkbox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // The tick comes from the shared GoodsInfo, so a recycled view shows the right
                // state for its new item.
                checkbox.setChecked(goods.isSelect);
                tv_name.setText(goods.product_name);

                ImageLoaderImpl.getInstance().display(goods.product_picture_one, iv_image);
            }

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.checkbox:
                        // The click has already toggled the box, so its new state is copied into
                        // the goods entry that delete reads.
                        GoodsManageResponse.GoodsInfo goodsInfo = goodsList.get(getAdapterPosition());
                        goodsInfo.isSelect = checkbox.isChecked();
                        break;

                    default:
                        // Outside edit mode a tap opens the goods detail; in edit mode taps on the
                        // row itself do nothing.
                        if (!isEdit) {
                            GoodsManageResponse.GoodsInfo goods = goodsList.get(getAdapterPosition());
                            GoodsDetailActivity.start(v.getContext(), goods.product_id, 1);
                        }
                        break;
                }
            }
        }
    }
}
