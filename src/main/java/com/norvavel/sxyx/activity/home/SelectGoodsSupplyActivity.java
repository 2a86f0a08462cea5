/*
 * Lets the user pick one product from a catalogue grouped by type and hands the choice back to the
 * caller through setResult. getAllGoods loads every type with its goods. TypeAdapter lists the
 * type titles, and GoodsAdapter shows the goods of the highlighted type in a two-column grid; the
 * two adapters share the index select. Typing in the search box switches both adapters to a
 * filtered copy, and clearing the box restores the full list. The chosen product is held in
 * select_goods and in the isSelect flag on each GoodsInfo; tv_ok returns it, while a successful
 * add through AddGoodsActivity returns the new product instead.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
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
import com.norvavel.sxyx.activity.mine.AddGoodsActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.GoodsManageResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.DividerDecoration;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectGoodsSupplyActivity extends BaseActivity implements View.OnClickListener {
    private TypeAdapter typeAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Full catalogue from the server. It is null until getAllGoods succeeds, and search results
     * never replace it.
     */
    private List<GoodsManageResponse.GoodsTypeInfo> mGoodsTypeInfoList;
    /**
     * Index of the highlighted type within whichever list TypeAdapter currently shows, either the
     * full catalogue or a search result. Defaults to 0.
     */
    private int select;
    /**
     * The one checked product, shared by GoodsAdapter's click handling, by check, and by the
     * preselection in getAllGoods.
     */
    private GoodsManageResponse.GoodsInfo select_goods;
    private EditText et_search;
    private ImageView iv_clear;
    private View layout_empty;
    private View layout_search_empty;
    private String type_id;
    private String goods_id;

    /**
     * id and goodsid name a type and a product to preselect once the catalogue loads; either may
     * be null. The caller receives the result in onActivityResult under requestCode.
     */
    public static void start(Activity activity,String id,String goodsid,int requestCode) {
        Intent intent = new Intent(activity, SelectGoodsSupplyActivity.class);
        intent.putExtra("type_id",id);
        intent.putExtra("goods_id",goodsid);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_select_goods_supply;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0x00000000);
        type_id = getIntent().getStringExtra("type_id");
        goods_id = getIntent().getStringExtra("goods_id");
        TextView tv_ok = $(R.id.tv_ok);
        layout_empty = $(R.id.layout_empty);
        layout_search_empty = $(R.id.layout_search_empty);
        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);
        RecyclerView rv_title = $(R.id.rv_title);
        RecyclerView rv_goods = $(R.id.rv_goods);
        // Keeps up to 50 off-screen goods cells, together with the stable ids set below, so cells
        // that scroll back into view can be reused without a rebind.
        rv_goods.setItemViewCacheSize(50);

        rv_title.setLayoutManager(new LinearLayoutManager(this));
        rv_title.addItemDecoration(new DividerDecoration(Color.LTGRAY, 2));
        typeAdapter = new TypeAdapter();
        rv_title.setAdapter(typeAdapter);

        rv_goods.setLayoutManager(new GridLayoutManager(this, 2));
        goodsAdapter = new GoodsAdapter();
        goodsAdapter.setHasStableIds(true);
        rv_goods.setAdapter(goodsAdapter);

        tv_ok.setOnClickListener(this);
        iv_clear.setOnClickListener(this);

        $(R.id.tv_add).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.btn_add).setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters by its trimmed value. Empty text restores the full
                // catalogue and shows the goods of the type at index select. Before the catalogue
                // loads, neither branch does anything.
                if (!isEmpty(et_search.getText())){
                    search(et_search.getText().toString().trim());
                }else {
                    if (mGoodsTypeInfoList != null) {
                        typeAdapter.setData(mGoodsTypeInfoList);
                        goodsAdapter.setData(mGoodsTypeInfoList.get(select).goods);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while the box holds text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        getAllGoods();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
            case R.id.btn_add:
                AddGoodsActivity.start(this,1);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_ok:
                check();
                break;
            case R.id.iv_clear:
                layout_search_empty.setVisibility(View.GONE);
                // Clearing the text fires the watcher with empty text, and that restores the full
                // list.
                et_search.setText(null);
                break;
        }
    }

    private void check() {
        // Nothing is returned until a product is checked; the screen stays open and shows a toast.
        if (select_goods == null) {
            ToastUtil.getInstance().show(R.string.please_select_goods);
            return;
        }
        // The returned type is the one that holds the selected product in the full list.
        String selectTypeId = null;
        // contains compares with GoodsInfo.equals. Search results share their GoodsInfo objects
        // with this list, so a product picked from a filtered view is still found here. If no type
        // matches, type_id is returned as null.
        for (GoodsManageResponse.GoodsTypeInfo info : mGoodsTypeInfoList) {
            if (info.goods != null && info.goods.contains(select_goods)) {
                selectTypeId = info.type_id;
                break;
            }
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("type_id", selectTypeId)
                .putExtra("product_id", select_goods.product_id)
                .putExtra("name", select_goods.product_name));

        finish();
    }

    private void getAllGoods() {
        HttpManager.post()
                .url(WebAPI.GETPRODUCTSBYNAME)
                .execute(new HttpManager.ResponseCallback<GoodsManageResponse>() {
                    @Override
                    public void onSuccess(GoodsManageResponse rep) {
                        layout_empty.setVisibility(View.GONE);
                        // A missing or empty data list shows layout_empty and leaves both adapters
                        // untouched.
                        if (rep.data != null && rep.data.size() > 0) {
                            mGoodsTypeInfoList = rep.data;
                            // Preselection: the index of the matching type becomes select, and the
                            // product matching goods_id is flagged isSelect so GoodsAdapter binds
                            // it checked. Example: type_id "7" found at index 2 gives select = 2,
                            // and the grid shows that type's goods. An unknown type_id leaves
                            // select at 0.
                            if (!isEmpty(type_id)){
                                for (int i = 0; i < mGoodsTypeInfoList.size();i++){
                                    GoodsManageResponse.GoodsTypeInfo info = mGoodsTypeInfoList.get(i);
                                    if (type_id.equals(info.type_id)){
                                        select = i;
                                        if(!isEmpty(goods_id)&&info.goods != null){
                                            for (GoodsManageResponse.GoodsInfo goodsInfo :  info.goods){
                                                if (goods_id.equals(goodsInfo.product_id)){
                                                    select_goods = goodsInfo;
                                                    select_goods.isSelect = true;
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            typeAdapter.setData(mGoodsTypeInfoList);
                            goodsAdapter.setData(mGoodsTypeInfoList.get(select).goods);
                        } else {
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    /**
     * For each type, builds a copy that holds only the goods whose name contains keyword, and
     * drops types with no match. The originals in mGoodsTypeInfoList are not modified. Example:
     * keyword "app" matches "Apple" and "Pineapple".
     */
    private void search(String keyword) {
        if (mGoodsTypeInfoList != null && mGoodsTypeInfoList.size() > 0) {
            List<GoodsManageResponse.GoodsTypeInfo> list = new ArrayList<>();
            // 按字面文本匹配，忽略大小写
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            for (GoodsManageResponse.GoodsTypeInfo info : mGoodsTypeInfoList) {
                GoodsManageResponse.GoodsTypeInfo result = new GoodsManageResponse.GoodsTypeInfo();
                result.title = info.title;
                result.type_id = info.type_id;
                result.goods = new ArrayList<>();
                for (GoodsManageResponse.GoodsInfo goods : info.goods) {
                    Matcher matcher = pattern.matcher(goods.product_name);
                    if (matcher.find()) {
                        result.goods.add(goods);
                    }
                }
                if (result.goods.size() > 0) {
                    list.add(result);
                }
            }
            Log.e("search()", "Size: " + list.size() + " result:" + list);
            if (list.size() > 0) {
                layout_search_empty.setVisibility(View.GONE);
                typeAdapter.setData(list);
                // Resets the highlight to the first matching type, because the previous index
                // referred to a different list.
                select = 0;
                goodsAdapter.setData(list.get(select).goods);
            } else {
                layout_search_empty.setVisibility(View.VISIBLE);
                // Null lists make both adapters report zero items.
                typeAdapter.setData(null);
                goodsAdapter.setData(null);
            }
        }
    }

    private class TypeAdapter extends RecyclerView.Adapter<VH> {
        /**
         * The title view currently drawn as highlighted, kept so a tap on another row can repaint
         * it back to normal.
         */
        private TextView pre;
        private List<GoodsManageResponse.GoodsTypeInfo> list;

        private void setData(List<GoodsManageResponse.GoodsTypeInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_name, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                if (payloads == null || payloads.size() == 0) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    ((ViewHolder) holder).select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position).title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }


        private void select(int position) {
            notifyItemChanged(position, 0);
        }

        private class ViewHolder extends VH {
            TextView tv_title;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView;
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
                // Titles longer than four characters are cut: "Vegetables" is shown as "Vege...".
                if (title.length() > 4) {
                    title = title.substring(0, 4) + "...";
                }
                tv_title.setText(title);
                // The highlight follows select, and pre is updated so that a later tap can
                // un-highlight this view.
                if (getAdapterPosition() == select) {
                    tv_title.setTextColor(0xFFFFFFFF);
                    tv_title.setBackgroundColor(0xFF2C83F2);
                    pre = tv_title;
                } else {
                    tv_title.setTextColor(0xFF1A1A1A);
                    tv_title.setBackgroundColor(0xFFFFFFFF);
                }
            }

            private void select() {
                // Tapping the row that is already highlighted does nothing. Otherwise this row is
                // highlighted, the previous one is reset, and the grid switches to this type's
                // goods from the list currently shown.
                if (pre != tv_title) {
                    tv_title.setTextColor(0xFFFFFFFF);
                    tv_title.setBackgroundColor(0xFF2C83F2);

                    if (pre != null) {
                        pre.setTextColor(0xFF1A1A1A);
                        pre.setBackgroundColor(0xFFFFFFFF);
                    }
                    select = getAdapterPosition();
                    pre = tv_title;
                    goodsAdapter.setData(list.get(select).goods);
                }
            }
        }
    }

    private class GoodsAdapter extends RecyclerView.Adapter<VH> {

        private List<GoodsManageResponse.GoodsInfo> goodsList;
        /**
         * The CheckBox that was last checked, kept so it can be unchecked on screen when another
         * product is chosen.
         */
        private CheckBox pre;

        private void setData(List<GoodsManageResponse.GoodsInfo> list) {
            this.goodsList = list;
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(goodsList.get(position));
        }

        @Override
        public int getItemCount() {
            return goodsList == null ? 0 : goodsList.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image;
            CheckBox checkbox;
            TextView tv_name;
            ImageView iv_select;


            public ViewHolder(View itemView) {
                super(itemView);
                Log.e("CreateViewHolder()", "" + this);
                iv_image = $(R.id.iv_image);
                checkbox = $(R.id.checkbox);
                tv_name = $(R.id.tv_name);
                iv_select = $(R.id.iv_select);
                checkbox.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere in the cell toggles the checkbox and runs the same
                        // handler.
                        checkbox.performClick();
                    }
                });
                checkbox.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.checkbox) {
                    // Runs after the CheckBox has toggled, so isChecked gives the new state. At
                    // most one product stays selected: choosing B while A is selected clears A's
                    // flag and unchecks A's box through pre, then makes B the select_goods and its
                    // box the new pre. Unchecking the current product leaves nothing selected.
                    int pos = getAdapterPosition();
                    GoodsManageResponse.GoodsInfo info = goodsList.get(pos);
                    info.isSelect = checkbox.isChecked();
                    if (select_goods != null && select_goods != info) {
                        select_goods.isSelect = false;
                        if (pre != null && pre != checkbox) {
                            pre.setChecked(false);
                        }
                    }
                    if (checkbox.isChecked()) {
                        select_goods = info;
                        pre = checkbox;
                    } else {
                        select_goods = null;
                        pre = null;
                    }
                }
            }

            @Override
            public void bindData(Object data) {
                Log.e("bindData()", "Position: " + getAdapterPosition() + " " + this);
                GoodsManageResponse.GoodsInfo goodsInfo = (GoodsManageResponse.GoodsInfo) data;
                // The box of a flagged product becomes pre, so choosing another product later
                // unchecks whichever view now shows the flagged one.
                if (goodsInfo.isSelect) {
                    pre = checkbox;
                }
                checkbox.setChecked(goodsInfo.isSelect);
                tv_name.setText(goodsInfo.product_name);
                // Only the first picture, product_picture_one, is shown.
                ImageLoaderImpl.getInstance().display(goodsInfo.product_picture_one, iv_image);
            }

        }
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // Event type 2 carries a result Intent in arg, with the new goods id under "id". It is
        // passed back to the caller, which reads "product_id", and this screen closes.
        if (event.type == EventCenter.EVENT_ADD_GOODS_SUCCESS){
            Intent data = (Intent) event.arg;
            setResult(RESULT_OK, data.putExtra("product_id", data.getStringExtra("id")));
            finish();
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
