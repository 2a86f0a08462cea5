/*
 * Shows the signed-in user's intention orders as a paged list, reloaded by pull-to-refresh,
 * extended by load-more, narrowed by a search keyword and trimmed by long-press delete. Every load
 * goes through getData, which posts the current filter, page number and token, and its callback
 * either replaces the rows (page 1, ending the pull-to-refresh) or appends them (later pages,
 * ending the load-more). Two page counters are kept, cur for the unfiltered list and search_cur
 * for the filtered one, and the adapter's load-more picks between them by whether filter is set.
 * Tapping a row opens its detail screen, and any RESULT_OK coming back closes this list as well.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.IntentionOrderResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * 意向单列表
 */
public class IntentionOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plain launch with no extras and no request code.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, IntentionOrderActivity.class));
    }

    private EditText et_search;
    private FixPtrFrameLayout ptrFrameLayout;
    private IntentionOrderAdapter adapter;
    /**
     * Holds only the rows of the most recent response, overwritten on every successful load.
     */
    private List<IntentionOrderResponse.IntentionOrderData> intentionOrderDataList;
    /**
     * Search keyword sent as selectMess; null after the clear button, so the full list is fetched.
     */
    private String filter;
    /**
     * Last page loaded successfully for the unfiltered list; it moves up only when a load-more
     * returns at least one row.
     */
    private int cur;
    /**
     * Same as cur but for the filtered list, so paging a search does not disturb the unfiltered
     * page count.
     */
    private int search_cur;
    /**
     * Passed to the detail screen; onActivityResult does not compare against it.
     */
    private static final int REQUESTCODE_DETAIL = 6;

    @Override
    protected int getLayout() {
        return R.layout.activity_intention_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText("意向单");
        $(R.id.iv_back).setOnClickListener(this);
        final View iv_clear = $(R.id.iv_clear);
        et_search = $(R.id.et_search);
        RecyclerView recyclerView = $(R.id.rv_order);
        ptrFrameLayout = $(R.id.ptrFrameLayout);

        iv_clear.setOnClickListener(this);
        // Horizontal drags are not taken as a pull.
        ptrFrameLayout.disableWhenHorizontalMove(true);

        // The header draws the given string and, once added as a UI handler, follows the pull's
        // progress.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the adapter reports isTop.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always reloads the first page and restarts both counters, while any
                // current filter is still sent with the request.
                cur = search_cur = 1;
                getData(cur);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IntentionOrderAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the matching counter, e.g. with no filter and cur at 2
                // this requests page 3; the counter itself only changes in the success callback.
                getData(isEmpty(filter) ? cur + 1 : search_cur + 1);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input is ignored, so the previous filter and list stay as they are.
                if (!BaseActivity.isEmpty(v.getText())) {
                    // The trimmed text becomes the filter and page 1 of the search is loaded,
                    // which replaces the rows.
                    filter = v.getText().toString().trim();
                    getData(search_cur = 1);
                }
                return true;
            }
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
                // The clear button is visible only while the box holds text.
                iv_clear.setVisibility(BaseActivity.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        // First load happens right away on page 1 with no filter.
        cur = 1;
        getData(cur);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            // Clearing drops the filter and reloads page 1 of the full list; search_cur is left as
            // it was and is reset by the next search or refresh.
            case R.id.iv_clear:
                et_search.setText(null);
                filter = null;
                cur = 1;
                getData(cur);
                break;
        }
    }

    /**
     * Page 1 shows the loading indicator and replaces the list; any other index appends. Each
     * outcome ends whichever spinner was running: refreshComplete for page 1,
     * notifyLoadMoreCompleted otherwise, the latter done inside addData on a successful later
     * page.
     */
    private void getData(final int index) {
        if (index == 1) {
            loading(true);
        }
        // Page size is fixed at 20; filter may be null, in which case the full list is requested.
        HttpManager.post().url(WebAPI.GETWISHLIST).addParams("selectMess", filter)
                .addParams("page", Integer.toString(index)).addParams("pageSize", "20")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<IntentionOrderResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(IntentionOrderResponse response) {
                        loading(false);
                        if (response != null) {
                            // A page-1 response replaces the adapter's list with this very list
                            // object, and later pages are appended into it.
                            intentionOrderDataList = response.data;
                            if (index == 1) {
                                adapter.setData(intentionOrderDataList);
                                ptrFrameLayout.refreshComplete();
                            } else {
                                adapter.addData(intentionOrderDataList);
                                // Only a non-empty later page advances a counter, so after an
                                // empty page the same page number is requested again next time.
                                // Example: cur 1, load-more asks page 2, 20 rows arrive, cur
                                // becomes 2.
                                if (intentionOrderDataList != null && intentionOrderDataList.size() > 0) {
                                    if (BaseActivity.isEmpty(filter)) {
                                        cur++;
                                    } else {
                                        search_cur++;
                                    }
                                }
                            }
                        } else {
                            // A null response still stops the active spinner so the list is not
                            // left loading.
                            if (index == 1) {
                                ptrFrameLayout.refreshComplete();
                            } else {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }
                });
    }

    /**
     * Deletes one order by its number and, on success, reloads page 1 with both counters reset;
     * the current filter stays in force.
     */
    private void delete(String order_number) {
        loading(true);
        HttpManager.post().url(WebAPI.DELWISHIORDER).addParams("order_number", order_number)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        // Resetting both counters keeps load-more in step with the freshly loaded
                        // first page.
                        cur = search_cur = 1;
                        getData(cur);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this list too, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Rows come from list; the base adapter calls the Impl methods and handles the load-more row
     * itself.
     */
    private class IntentionOrderAdapter extends BaseLoadMoreAdapter<VH> {

        /**
         * Raw list of IntentionOrderData, cast back in the view holder.
         */
        private List list;

        /**
         * Keeps the caller's list by reference and redraws every row; a null list shows zero rows.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addData(List list) {
            // An empty or null page is reported with the true flag to notifyLoadMoreCompleted
            // instead of inserting anything.
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
            } else {
                int size = this.list.size();
                // Position 0 is the base adapter's Space row, so the first new row is at the old
                // size plus one.
                this.list.addAll(list);
                notifyItemRangeInserted(size + 1, list.size());
                notifyLoadMoreCompleted();
            }
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intention_order, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // A bind failure is printed and the row is left with whatever it showed before.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        /**
         * All rows share one view type.
         */
        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        class ViewHolder extends VH implements View.OnClickListener {
            /**
             * These lookups run after super(itemView) in the constructor, so itemView is already
             * set when $ reads it.
             */
            private TextView tv_order_number = $(R.id.tv_order_number);
            private TextView tv_state = $(R.id.tv_state);
            private TextView tv_buyer = $(R.id.tv_buyer);
            private TextView tv_cooperation = $(R.id.tv_cooperation);
            private TextView tv_date = $(R.id.tv_date);
            private TextView tv_supply = $(R.id.tv_supply);
            private TextView tv_type = $(R.id.tv_type);
            private TextView tv_total = $(R.id.tv_total);
            private View layout_cooperation = $(R.id.layout_cooperation);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // Long press asks for confirmation before deleting; returning true stops a normal
                // click from firing too.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogHelper.show(IntentionOrderActivity.this, "确定要删除此项吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The tag is read at confirm time, so the order deleted is the one
                                // the recycled holder currently shows.
                                IntentionOrderResponse.IntentionOrderData data = (IntentionOrderResponse.IntentionOrderData) itemView.getTag();
                                delete(data.order_number);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        return true;
                    }
                });
            }

            @Override
            public void onClick(View view) {
                IntentionOrderResponse.IntentionOrderData data = (IntentionOrderResponse.IntentionOrderData) itemView.getTag();
                // Title is the customer's full name, or the default detail title when no customer
                // data came with the order.
                IntentionOrderDetailActivity.start(IntentionOrderActivity.this, data.cus_mess == null ? "意向单详情" : data.cus_mess.cus_full_name, data.order_number, REQUESTCODE_DETAIL);
            }

            @Override
            public void bindData(Object item) {
                IntentionOrderResponse.IntentionOrderData data = (IntentionOrderResponse.IntentionOrderData) item;
                // Storing the item as tag lets both click handlers find the bound order without
                // tracking positions.
                itemView.setTag(data);
                tv_order_number.setText("意向单编号:" + data.order_number);
                // A customer id of "0" is treated the same as no customer: the placeholder name is
                // shown and the cooperation row is hidden.
                if (data.cus_mess == null || "0".equals(data.cus_mess.cus_id)) {
                    tv_buyer.setText("未选择客户");
                    layout_cooperation.setVisibility(View.GONE);
                } else {
                    tv_buyer.setText(data.cus_mess.cus_full_name);
                    tv_cooperation.setText(data.cus_mess.times);
                    layout_cooperation.setVisibility(View.VISIBLE);
                }
                tv_date.setText(data.create_time);
                tv_supply.setText("供应商: " + data.shop_count);
                tv_type.setText("商品种类: " + data.product_count);
                tv_total.setText("商品总数: " + data.count);
            }
        }
    }
}
