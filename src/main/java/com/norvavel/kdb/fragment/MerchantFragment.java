/*
 * Lists the merchant's bills in pages of 20 with pull-to-refresh and load-more, through a private
 * adapter whose rows open bill screens. getOrderList replaces the adapter data for page 1 and
 * appends later pages, raising cur only when a later page arrives non-empty. The adapter holds the
 * list, binds each BillInfo into a row holder and stores it as the row's tag, so a tap can open
 * the bill it shows.
 */
package com.norvavel.kdb.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.activity.BillActivity;
import com.norvavel.kdb.activity.BillViewActivity;
import com.norvavel.kdb.bean.BillInfo;
import com.norvavel.kdb.bean.BillList;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantFragment extends BaseFragment {
    private PtrFrameLayout ptrFrameLayout;
    private MyOrderAdapter adapter;
    /**
     * Highest page loaded so far; refresh sets it back to 1 and a non-empty later page raises it
     * by one.
     */
    private int cur;

    public static MerchantFragment newInstance() {
        Bundle args = new Bundle();
        MerchantFragment fragment = new MerchantFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        // The header must be set up before it is attached to the frame, both as its header view
        // and as a UI handler.
        header.initWithString("LUMAVEX");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only allowed while the adapter reports it is at the top of the list.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Paging restarts at 1, then the load-more state is cleared with false so that
                // further pages can be requested after a list that had already ended.
                getOrderList(cur = 1);
                adapter.notifyLoadMoreCompleted(false);
            }
        });
        RecyclerView rv_message = $(R.id.rv_order);
        adapter = new MyOrderAdapter();
        adapter.setEmptyView(com.norvavel.sxyx.R.layout.layout_empty_order);
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_message.setAdapter(adapter);
        // Requests the page after cur; cur moves only in onSuccess, so after a failure the same
        // page is requested again.
        adapter.setOnLoadMoreListener(() -> getOrderList(cur + 1));
        cur = 1;
        getOrderList(cur);
    }

    private void getOrderList(int index) {
        // Only page 1 shows the loading spinner; load-more relies on the adapter's own footer.
        if (index == 1) {
            loading(true);
        }
        // Fixed filters are sent with every page; only page and token change between requests.
        String url = String.format("%s?state=0&payState=0&pageSize=20&page=%d&token=%s&is_wait=0&pay_role=0"
                , KdbAPI.ORDER_LIST, index, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BillList>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                // Failures stop only the indicator for the page that was requested, and keep the
                // rows already shown.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onError(int code, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(BillList response) {
                loading(false);
                // An empty or null response ends both states: it completes the refresh and marks
                // the end of the list, even for page 1, which it also empties.
                if (response != null && response.data.size() != 0) {
                    // Page 1 replaces the list; later pages are appended and advance cur.
                    if (index == 1) {
                        ptrFrameLayout.refreshComplete();
                        adapter.setData(response.data);
                    } else {
                        if (response != null && response.data.size() > 0) {
                            adapter.addData(response.data);
                            cur++;
                        } else {
                            adapter.notifyLoadMoreCompleted(true);
                        }
                    }
                } else {
                    ptrFrameLayout.refreshComplete();
                    if (index == 1) {
                        // Page 1 gets a fresh empty list rather than null, so getItemCountImpl
                        // reports 0 and a later addData has a list to grow.
                        adapter.setData(new ArrayList<>());
                    }
                    adapter.notifyLoadMoreCompleted(true);
                }
            }
        });
    }

    private void delete(int position, String id) {
        loading(true);
        HttpManager.post()
                .url(KdbAPI.DELETE_ORDER)
                .addParams("id", id)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String response) {
                        loading(false);
                        adapter.list.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_common_order;
    }

    private class MyOrderAdapter extends BaseLoadMoreAdapter<VH> {
        /**
         * Null until the first setData; addData appends to it, so page 1 must have loaded before
         * later pages are added.
         */
        private List<BillInfo> list;
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        private Map<String, String> map = new HashMap<>();

        {
            // 全部 0 未付款 1 待发货 2 部分付款 3 已付款4
            map.put("0", "全部");
            map.put("1", "未付款");
            map.put("2", "待发货");
            map.put("3", "部分付款");
            map.put("4", "已付款");
        }

        private void setData(List<BillInfo> list) {
            // Keeps the caller's list itself, so addData's addAll grows that same list object.
            this.list = list;
            notifyDataSetChanged();
        }

        private void addData(List<BillInfo> list) {
            // An empty or null page only ends the load-more state and inserts nothing.
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted();
                return;
            }
            int count = this.list.size();
            this.list.addAll(list);
            // Notifies from count + 1, as the space row holds position 0.
            notifyItemRangeInserted(count + 1, list.size());
            notifyLoadMoreCompleted();
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_myorder, parent, false));
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            if (holder instanceof ViewHolder) {
                holder.bindData(list.get(position));
            }
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            // Every bill row uses one view type; any extra rows are handled by the base adapter.
            return 0;
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            /**
             * These initializers run right after super(itemView) returns, so $ can already search
             * the row view.
             */
            private TextView tv_name = $(com.norvavel.sxt.R.id.tv_name);
            private TextView tv_state = $(R.id.tv_state);
            private TextView tv_state1 = $(R.id.tv_state1);
            private TextView tv_count = $(com.norvavel.sxyx.R.id.tv_count);
            private TextView tv_money = $(R.id.tv_money);
            private TextView tv_time = $(R.id.tv_time);
            private TextView tv_order_code = $(R.id.tv_order_code);
            private TextView tv_remark = $(R.id.tv_remark);
            private TextView tv_delete1 = $(R.id.tv_delete1);

            public ViewHolder(View itemView) {
                super(itemView);
                // The row and all four buttons share this listener, and onClick tells them apart
                // by view id.
                $(R.id.tv_edit).setOnClickListener(this);
                $(R.id.tv_preview).setOnClickListener(this);
                $(R.id.tv_delete).setOnClickListener(this);
                $(R.id.tv_delete1).setOnClickListener(this);
                // The edit and delete buttons are hidden on every row this holder builds.
                $(R.id.tv_edit).setVisibility(View.GONE);
                $(R.id.tv_delete).setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tag is the BillInfo stored by bindData, so a click works only on a row that
                // has been bound.
                BillInfo tag = (BillInfo) itemView.getTag();
                Context context = itemView.getContext();
                int id = v.getId();
                if (id == R.id.tv_delete1) {
                    if (tag.send_status.equals("0")) {
                        // 发货
                        DialogHelper.show(itemView.getContext(), "确认发货?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if (tag.send_status.equals("1")) {
                        // 已发货
                    }
                } else if (id == R.id.tv_edit) {
                    // Opens BillActivity with the bill attached.
                    BillActivity.start(context, tag);
                } else if (id == R.id.tv_preview) {
                    // 查看
                    BillViewActivity.start(context, tag);
                } else {
                    // Taps on the row body, and on any other listened view such as tv_delete, open
                    // the read-only bill view.
                    BillViewActivity.start(context, tag);
                }
            }

            @Override
            public void bindData(Object data) {
                BillInfo info = (BillInfo) data;
                // Stores the bill on the row so onClick can read the record the row shows.
                itemView.setTag(info);
                tv_name.setText(info.customer_name);
                tv_remark.setText(info.remark);
                // Only the exact string "1" marks an ERP order; any other value gets the other
                // label.
                if (info.is_from_erp.equals("1")) {
                    tv_state.setText("ERP订单");
                } else {
                    tv_state.setText("商单宝订单");
                }
                // The count is formatted into a string resource, so the wording lives in
                // resources.
                tv_count.setText(MerchantFragment.this.getString(R.string.kdb_order_count, info.total_num));
                // The amount is prefixed with "¥" and passed to StringUtil.changTVsize with a
                // factor of 1.0f.
                tv_money.setText(StringUtil.changTVsize("¥" + info.total_money, 1.0f));
                // Shows only the first 10 characters of create_time; a shorter value makes
                // substring throw.
                tv_time.setText(info.create_time.substring(0, 10));
                tv_order_code.setText("订单编号: " + info.order_no);
            }
        }
    }
}
