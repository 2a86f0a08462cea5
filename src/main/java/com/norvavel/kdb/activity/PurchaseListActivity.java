/*
 * Shows a paged list of purchase orders fetched from the server, with pull-to-refresh, load-more
 * and filtering by time range and supplier. getData requests one page of 20 orders and flattens
 * each order into a header row, one row per goods item and a bottom row. It then either replaces
 * the adapter's list (page 1) or appends to it. Deleting an order or a single goods item edits
 * that same flat list in place by position, so row order and the back-links from rows to their
 * order must stay consistent. Filter results and add-order events both reset to page 1 and reload.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.PurchaseOrderInfo;
import com.norvavel.kdb.bean.PurchaseOrderList;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the flattened rows shared by all the network callbacks below, which read and mutate
     * adapter.list directly.
     */
    private PurchaseListAdapter adapter;
    /**
     * Passed to FilterActivity and checked in onActivityResult so only the filter screen's result
     * triggers a reload.
     */
    public final int REQUEST_CODE_FILTER = 6;
    /**
     * Last page number shown: reset to 1 before every full reload, and advanced only by addData
     * when a load-more page actually returned rows.
     */
    private int cur = 1;
    /**
     * Filter values from FilterActivity; getData appends each one as a query parameter only when
     * it is non-empty.
     */
    private String startTime, endTime, supplier_ids;

    private FixPtrFrameLayout ptrFrameLayout;

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, PurchaseListActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_purchase_list;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        // Ignores horizontal drags so sideways swipes inside the list don't start a
        // pull-to-refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        // header
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("EXAMPLE");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the adapter reports it is at the top, so a downward
                // drag mid-list scrolls instead of refreshing.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets the page counter before reloading, so a later load-more asks for page 2.
                cur = 1;
                getData(cur);
            }
        });
        RecyclerView rvList = $(R.id.rv_purchase_list);
        rvList.setNestedScrollingEnabled(false);
        rvList.setItemAnimator(null);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseListAdapter();
        rvList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new TempletAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page without touching cur; addData advances cur only if that
                // page had rows, so an empty page leaves the same page to be retried.
                getData(cur + 1);
            }
        });
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_add).setOnClickListener(this);
        $(R.id.tv_filter).setOnClickListener(this);
        cur = 1;
        getData(1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_add:
                PurchaseOrderActivity.start(PurchaseListActivity.this,null);
                break;
            case R.id.tv_filter:
                FilterActivity.start(PurchaseListActivity.this, REQUEST_CODE_FILTER);
                break;
        }

    }

    /**
     * The parameter shadows the field: a value of 1 means a full reload that replaces the list,
     * and any other value is appended. Only page 1 shows the blocking loading indicator.
     */
    private void getData(final int cur) {
        if (cur == 1) loading(true);
        // Builds a GET URL with the cached user token, a fixed page size of 20 and the page
        // number; optional filters follow.
        String url = KdbAPI.PURCHASE_ORDER_LIST
                + "?token=" + UserInfoCache.getInstance().getUserInfo().token
                + "&pageSize=20"
                + "&page=" + cur;
        if (!isEmpty(startTime)) url += "&startTime=" + startTime;
        if (!isEmpty(endTime)) url += "&endTime=" + endTime;
        if (!isEmpty(supplier_ids)) url += "&supplier_ids=" + supplier_ids;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<PurchaseOrderList>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int errno, String errmsg) {
                loading(false);
            }

            @Override
            public void onSuccess(PurchaseOrderList data) {
                loading(false);
                // Raw list deliberately mixing PurchaseOrderInfo header and bottom rows with
                // GoodsInfo item rows, as the adapter's view types expect.
                List list = null;
                try {
                    if (data != null) {
                        if (data.data != null) {
                            list = new ArrayList<>(20);

                            // Each order becomes 2 + n rows. For example, an order with 2 goods
                            // becomes: header (type 0), goods, goods, bottom (type 1). Two such
                            // orders give 8 rows.
                            for (PurchaseOrderInfo info : data.data) {
                                PurchaseOrderInfo goodsNumberInfo = new PurchaseOrderInfo();
                                goodsNumberInfo.type = 0;
                                goodsNumberInfo.order_no = info.order_no;
                                goodsNumberInfo.event_time = info.event_time;

                                list.add(goodsNumberInfo);
                                if (info.order_detail != null && info.order_detail.size() > 0) {
                                    for (GoodsInfo goods : info.order_detail) {
                                        // Back-link to the full order, used when a goods row is
                                        // long-pressed to find its order for deleteGoods.
                                        goods.belong = info;
                                        list.add(goods);
                                    }
                                }
                                PurchaseOrderInfo bottom = new PurchaseOrderInfo();
                                // The bottom row carries the real order through belong;
                                // BottomViewHolder reads totals, supplier, edit and delete from
                                // it.
                                bottom.belong = info;
                                bottom.type = 1;
                                list.add(bottom);
                            }
                        }
                    }
                    // A page-1 result replaces the data and ends the pull-to-refresh animation.
                    // Later pages are appended before the footer placeholder.
                    if (cur == 1) {
                        adapter.setData(list);
                        ptrFrameLayout.refreshComplete();
                    } else {
                        adapter.addData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Called after a goods item is removed on the server. It re-reads the order's totals and
     * removes the goods row at adapterPosition from the flat list.
     */
    private void getOrderDetail(int adapterPosition, GoodsInfo goods, PurchaseOrderInfo order) {
        HttpManager.post()
                .url(KdbAPI.PURCHASE_ORDER_DETAIL)
                .addParams("id", order.id)
                .exec(new HttpManager.ResponseCallbackWrapper<PurchaseOrderInfo>() {

                    @Override
                    public void onError(int errno, String errmsg) {
                        loading(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(PurchaseOrderInfo data) {
                        // Turns off the loading indicator that deleteGoods switched on before its
                        // update request.
                        loading(false);
                        order.supplier_name = data.supplier_name;
                        order.total_money = data.total_money;
                        order.total_num = data.total_num;
                        order.total_piece = data.total_piece;
                        // With several goods left, only the goods row itself is removed, and the
                        // header and bottom rows stay.
                        if (order.order_detail.size() > 1) {
                            order.order_detail.remove(goods);
                            adapter.list.remove(adapterPosition);
                        } else {
                            // With a single goods item, the whole order disappears. Removal goes
                            // from the highest index down: bottom (position + 1), goods, then
                            // header (position - 1), so earlier indices stay valid.
                            order.order_detail.remove(goods);
                            adapter.list.remove(adapterPosition + 1);
                            adapter.list.remove(adapterPosition);
                            adapter.list.remove(adapterPosition - 1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * adapterPosition must be the order's bottom row. Its goods rows and header lie directly above
     * it in the flat list.
     */
    private void delete(PurchaseOrderInfo order, int adapterPosition) {
        loading(true);
        HttpManager.getInstance().post()
                .url(KdbAPI.DELETE_PURCHASE_ORDER)
                .addParams("id", order.id)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            // Example: header at 1, two goods at 2 and 3, bottom at 4. This
                            // removes 4, then 3 and 2 in the loop, then the header at 4 - 2 - 1 =
                            // 1. Removing from the end backwards keeps the lower indices
                            // unchanged.
                            adapter.list.remove(adapterPosition);
                            int size = order.order_detail.size();
                            for (int i = 1; i <= size; i++) {
                                adapter.list.remove(adapterPosition - i);
                            }
                            adapter.list.remove(adapterPosition - size - 1);
                            // Three or fewer rows left means at most the two placeholders plus one
                            // row, so the first page is reloaded. That reload also clears the
                            // loading indicator through getData.
                            if (adapter.list.size() <= 3) {
                                cur = 1;
                                getData(cur);
                            } else {
                                loading(false);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errno, String errmsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errmsg);
                    }
                });
    }

    /**
     * adapterPosition is the tapped goods row. Removing the last goods item deletes the whole
     * order, so the bottom row at adapterPosition + 1 is passed to delete.
     */
    private void deleteGoods(int adapterPosition, GoodsInfo goods, PurchaseOrderInfo order) {
        loading(true);
        if (order.order_detail.size() <= 1) {
            delete(order, adapterPosition + 1);
            return;
        }
        String productsStr = null;
        try {
            JSONArray array = new JSONArray();

            // Rebuilds the product list without the tapped item. Every entry with the same
            // product_id is left out, not only the tapped one.
            for (GoodsInfo info : order.order_detail) {
                if (!info.product_id.equals(goods.product_id)) {
                    JSONObject item = new JSONObject();
                    item.putOpt("product_id", info.product_id);
                    item.putOpt("product_num", info.product_num);
                    item.putOpt("cost_price", info.cost_price);
                    array.put(item);
                }
            }
            productsStr = array.toString();
            Log.i("PurchaseList", "deleteGoods: " + array.toString(2));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the order's id, number, supplier and the remaining products as a JSON array string
        // to the update endpoint.
        HttpManager.post()
                .url(KdbAPI.UPDATE_PURCHASE_ORDER)
                .addParams("id", order.id)
                .addParams("order_no", order.order_no)
                .addParams("supplier_id", order.supplier_id)
                .addParams("products", productsStr)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(int errno, String errmsg) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The server has accepted the reduced product list, so fresh totals are
                        // fetched and the list row is removed there.
                        getOrderDetail(adapterPosition, goods, order);
                    }
                });
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // An order added elsewhere shows up by reloading from page 1 with the current filters.
        if (event.type == EventCenter.EVENT_ADD_ORDER) {
            cur = 1;
            getData(cur);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the filter only for a confirmed result from the filter request. The new values
        // replace the old ones, and the list reloads from page 1.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FILTER) {
                startTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                supplier_ids = data.getStringExtra("supplier_ids");
                cur = 1;
                getData(cur);
            }
        }
    }

    /**
     * The list always has a placeholder object at index 0 (space) and one at the end (footer) once
     * data is set. Real rows sit between them.
     */
    private class PurchaseListAdapter extends TempletAdapter {

        private List list;

        private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * A null or empty result leaves the previous list untouched but still notifies. Otherwise,
         * the new list is wrapped with the two placeholder objects.
         */
        private void setData(List list) {
            if (list != null && list.size() > 0) {
                this.list = list;
                this.list.add(0, new Object());
                this.list.add(new Object());
            }
            notifyDataSetChanged();
        }

        /**
         * An empty page tells the base adapter there is nothing more to load, and cur is not
         * advanced.
         */
        private void addData(List list) {
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
                return;
            }
            int size = this.list.size();
            // Inserts just before the footer placeholder. Example: with 8 rows (spacer, 6 rows,
            // footer) and 6 new rows, insertion starts at 7, and rows 7 through 13 (count 14 - 8 +
            // 1 = 7) are refreshed.
            this.list.addAll(size - 1, list);
            notifyItemRangeChanged(size - 1, getItemCount() - size + 1);
            notifyLoadMoreCompleted();
            // Advances the activity's page counter only after a non-empty page was added.
            cur++;
        }


        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last positions are the placeholders. Other PurchaseOrderInfo rows
            // report their own type (0 header, 1 bottom), and GoodsInfo rows fall through to 6.
            if (position == 0) return TYPE_SPACE;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            Object object = list.get(position);
            if (object instanceof PurchaseOrderInfo) {
                return ((PurchaseOrderInfo) object).type;
            }
            return 6;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            // Maps view type 0 to the order header and 1 to the totals row. Any other type
            // reaching this method gets the goods layout.
            if (viewType == 0) {
                return new GoodsNumberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_purchase_list_goods_number, parent, false));
            }
            if (viewType == 1) {
                return new BottomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_purchase_list_bottom, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_purchase_list_goods, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position, List<Object> payloads) {
            super.onBindViewHolderImpl(holder, position, payloads);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Each holder casts the row object it receives. Any exception during binding is
            // printed and swallowed, so the row is left unbound instead of the list failing.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Header row showing the order number and event time copied from the server order.
         */
        private class GoodsNumberViewHolder extends VH {

            private TextView tv_number = $(R.id.tv_number);
            private TextView tv_date = $(R.id.tv_date);

            GoodsNumberViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {
                PurchaseOrderInfo order = (PurchaseOrderInfo) obj;
                tv_number.setText(PurchaseListActivity.this.getString(R.string.kdb_purchase_goods_no, order.order_no));
                tv_date.setText(order.event_time);
            }
        }

        private class BottomViewHolder extends VH implements View.OnClickListener {

            TextView tv_total_price = $(R.id.tv_total_price);
            TextView tv_total_count = $(R.id.tv_total_count);
            TextView tv_supplier = $(R.id.tv_supplier);

            BottomViewHolder(View itemView) {
                super(itemView);
                // Edit and delete share one click handler, which finds the order through the tag
                // set in bindData.
                $(R.id.tv_edit).setOnClickListener(this);
                $(R.id.tv_delete).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                final PurchaseOrderInfo order = (PurchaseOrderInfo) itemView.getTag();
                switch (v.getId()) {
                    case R.id.tv_edit:
                        // Opens the order editor with this order. The list reloads only if an
                        // add-order event comes back.
                        PurchaseOrderActivity.start(itemView.getContext(), order);
                        break;
                    case R.id.tv_delete:
                        DialogHelper.show(itemView.getContext(), "确定删除此条订单?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The holder's current adapter position is read at confirm time,
                                // so it points at this bottom row even if rows above have shifted
                                // since binding.
                                delete(order, getAdapterPosition());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        break;
                }
            }

            @Override
            public void bindData(Object goods) {
                PurchaseOrderInfo belong = (PurchaseOrderInfo) goods;
                // Stores the owning order, not the bottom row object, so the click handlers act on
                // the real order.
                itemView.setTag(belong.belong);
                final PurchaseOrderInfo order = belong.belong;
                tv_total_price.setText("¥ " + order.total_money);
                tv_total_count.setText(getString(R.string.kdb_purchase_goods_total_count, order.total_piece, order.total_num));
                tv_supplier.setText(getString(R.string.kdb_purchase_goods_supplier, order.supplier_name));

            }
        }

        /**
         * Goods row: a long press offers deleting this single item from its order, and a normal
         * click does nothing.
         */
        private class ViewHolder extends VH implements View.OnClickListener, View.OnLongClickListener {

            private ImageView iv_image = $(R.id.iv_image);
            private TextView tv_name = $(com.norvavel.sxt.R.id.tv_name);
            private TextView tv_price = $(com.norvavel.sxt.R.id.tv_price);
            private TextView tv_goods_number = $(R.id.tv_goods_number);
            private TextView tv_buy_count = $(R.id.tv_buy_count);
            private TextView tv_box_count = $(R.id.tv_box_count);

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {

            }

            @Override
            public boolean onLongClick(View v) {
                DialogHelper.show(PurchaseListActivity.this, "确定要删除商品吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // Reads the goods item from the tag set in bindData. Its belong link
                        // supplies the order, and the current adapter position identifies the row.
                        GoodsInfo goodsInfo = (GoodsInfo) itemView.getTag();
                        if (goodsInfo != null)
                            deleteGoods(getAdapterPosition(), goodsInfo, goodsInfo.belong);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return true;
            }

            @Override
            public void bindData(Object goods) {
                // The tag is the GoodsInfo itself, which the long-press handler relies on.
                itemView.setTag(goods);
                GoodsInfo info = (GoodsInfo) goods;
                tv_name.setText(getString(R.string.kdb_purchase_goods_name, info.product_name));
                tv_price.setText("¥" + info.cost_price);
                tv_goods_number.setText(getString(R.string.kdb_purchase_goods_num, info.product_no));
                tv_buy_count.setText("x" + info.product_num);
                tv_box_count.setText(getString(R.string.kdb_purchase_goods_box_count, info.box_amount));

                // Uses the first product image when there is one, otherwise a default background
                // drawable.
                if (info.product_imgs != null && info.product_imgs.size() > 0) {
                    ImageLoaderImpl.getInstance().display(info.product_imgs.get(0).img, iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(R.drawable.shape_default_bg, iv_image);
                }
            }
        }

    }
}
