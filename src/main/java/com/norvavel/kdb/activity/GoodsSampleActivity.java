/*
 * Lists goods from one server endpoint, optionally narrowed by a search key, with pull-to-refresh
 * and a search box. Startup, refresh and search all load through getData(), which hands the whole
 * response to the adapter. The adapter wraps the list with a placeholder at each end, so the first
 * row renders as a spacer and the last as a footer. Tapping a goods row opens the add screen with
 * that goods and 1 as the third argument. An add-or-edit goods event closes the screen.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GoodsSampleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the request callbacks can end the refresh.
     */
    private PtrFrameLayout ptrFrameLayout;
    private GoodsManageAdapter adapter;
    /**
     * Current search key; null or empty means no searchKey parameter is sent.
     */
    private String filter;
    private EditText et_search;

    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsSampleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        PtrFrameLayout ptrFrameLayout = $(R.id.ptrFrameLayout);
        this.ptrFrameLayout = ptrFrameLayout;
        RecyclerView recyclerView = $(R.id.rv_goods);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xff000000);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts when the adapter reports it is at the top, so the gesture
                // does not clash with list scrolling.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                getData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new GoodsManageAdapter();
        recyclerView.setAdapter(adapter);
        // All goods arrive in one request, so load-more is marked complete at once.
        adapter.setOnLoadMoreListener(() -> adapter.notifyLoadMoreCompleted());
        $(R.id.iv_back).setOnClickListener(this);
        et_search = $(R.id.et_search);
        View iv_clear = $(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        // A query of only spaces passes the isEmpty check but trims to nothing, so getData sends
        // no searchKey. An empty box keeps the previous filter and skips the request.
        et_search.setOnEditorActionListener((v1, actionId, event) -> {
            Log.e("onEditorAction()", "v: " + v1.getText() + " KeyEvent:"
                    + String.valueOf(event));
            if (!isEmpty(v1.getText())) {
                filter = v1.getText().toString().trim();
                getData();
            }
            // Returning true consumes the editor action in every case.
            return true;
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Clearing resets the filter without reloading; the next refresh or search fetches
                // the unfiltered list.
                filter = null;
                et_search.setText(null);
                break;
        }
    }

    private void getData() {
        loading(true);
        String url = String.format("%s?token=%s", KdbAPI.INDEXPRODUCTCOMMON, UserInfoCache.getInstance().getUserInfo().token);
        if (filter != null && filter.length() > 0) {
            try {
                // The key is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
                // query, e.g. "a b" becomes "a+b".
                url += "&searchKey=" + URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this raw fallback exists only to satisfy the
                // checked exception.
                url += "&searchKey=" + filter;
            }
        }
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsInfo>>() {
            @Override
            public void onSuccess(List<GoodsInfo> data) {
                loading(false);
                // setData adds the placeholders to this list itself.
                adapter.setData(data);
                // Every outcome ends the refresh, so the header never stays pulled down.
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                ptrFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        if (event.type == EventCenter.EVENT_ADD_EDIT_GOODS) {
            // An add-or-edit event closes this screen.
            finish();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_goods_sample;
    }

    private class GoodsManageAdapter extends TempletAdapter {

        private List<GoodsInfo> list;

        /**
         * Mutates the given list, which must be non-null and modifiable. It puts a placeholder
         * with type -1 in front and the same object at the end, e.g. 3 goods become 5 rows.
         */
        private void setData(List<GoodsInfo> list) {
            this.list = list;
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.type = -1;
            this.list.add(0, goodsInfo);
            this.list.add(goodsInfo);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Position 0 is the spacer, the trailing placeholder is the footer, and real goods are
         * type 0; with 3 goods the types run spacer, 0, 0, 0, footer.
         */
        @Override
        public int getItemViewType(int position) {
            GoodsInfo goodsInfo = list.get(position);
            if (position == 0) {
                return TYPE_SPACE;
            }
            return goodsInfo.type == -1 ? TYPE_FOOTER : 0;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_goods_manage, parent, false));
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            private ImageView iv_image;
            private TextView tv_goods;
            private TextView tv_no;
            private TextView tv_count;
            private TextView btn_delete_item;
            private RelativeLayout item_content;
            private SwipeMenuLayout swipeMenuLayout;

            ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_goods = $(R.id.tv_goods);
                tv_no = $(R.id.tv_no);
                tv_count = $(com.norvavel.sxyx.R.id.tv_count);
                btn_delete_item = $(R.id.btn_delete_item);
                item_content = $(R.id.item_content);
                swipeMenuLayout = $(R.id.swipeMenuLayout);
                // Swiping is off, and every clickable part, the delete button included, runs the
                // same onClick below.
                swipeMenuLayout.setSwipeEnable(false);
                item_content.setOnClickListener(this);
                btn_delete_item.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reads the goods stored by bindData, so a click targets the row's current item.
                final GoodsInfo goodsInfo = (GoodsInfo) itemView.getTag();
                AddGoodsActivity.start(itemView.getContext(), goodsInfo, 1);

            }

            @Override
            public void bindData(Object object) {
                // The bound object is used as the row position to index list, which includes the
                // leading placeholder.
                GoodsInfo goodsInfo = list.get((Integer) object);
                itemView.setTag(goodsInfo);
                tv_goods.setText(goodsInfo.name);
                tv_no.setText(getString(R.string.kdb_goods_no, goodsInfo.product_no));
                tv_count.setText(getString(R.string.kdb_goods_count_store, goodsInfo.box_amount, goodsInfo.storage_cur_num));
                // The first product image is shown, falling back to defaultImg when there are
                // none.
                if (goodsInfo.product_imgs != null && goodsInfo.product_imgs.size() > 0) {
                    //进行图片加载
                    ImageLoaderImpl.getInstance().display(goodsInfo.product_imgs.get(0).img, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(goodsInfo.defaultImg, iv_image);
                }
            }
        }
    }

}
