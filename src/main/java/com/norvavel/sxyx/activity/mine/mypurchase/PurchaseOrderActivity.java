/*
 * Lists purchase orders in pages of 20, with pull-to-refresh, load-more and a keyword search. Two
 * page counters are kept: cur for the unfiltered list and search_cur for the filtered one, and
 * whether filter is empty decides which counter applies. Refresh resets the counter in use to 1, a
 * search resets search_cur, and clearing the search resets cur. getOrder sends the filter as
 * "mess" along with the page number. Page 1 replaces the adapter data and ends the refresh, while
 * later pages append rows and end the load-more state. Tapping a row opens that order's detail
 * screen.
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
import com.norvavel.sxyx.bean.PurchaseOrderResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class PurchaseOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trimmed search text; null after clearing, and an empty filter selects the unfiltered list
     * and the cur counter.
     */
    private String filter;
    private EditText et_search;
    private FixPtrFrameLayout ptrFrameLayout;
    private PurchaseOrderAdapter adapter;
    /**
     * Last page loaded for the unfiltered list; load-more requests the next one.
     */
    private int cur;
    /**
     * Last page loaded for the filtered list, used while filter is not empty.
     */
    private int search_cur;

    public static void start(Context context) {
        Intent intent = new Intent(context, PurchaseOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_purchase_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText("订购单");
        $(R.id.iv_back).setOnClickListener(this);
        View iv_clear = $(R.id.iv_clear);
        et_search = $(R.id.et_search);
        iv_clear.setOnClickListener(this);
        RecyclerView rv_order = $(R.id.rv_order);
        ptrFrameLayout = $(R.id.ptrFrameLayout);

        //根据滑动动事件优化刷新体验
        ptrFrameLayout.disableWhenHorizontalMove(true);

        //刷新样式
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        String text = "EXAMPLE";
        header.initWithString(text);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the adapter reports it is at the top;
                // otherwise the gesture scrolls the list.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh resets the page counter in use (filtered or unfiltered) and
                // reloads page 1.
                getOrder(isEmpty(filter) ? (cur = 1) : (search_cur = 1));
            }
        });
        rv_order.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseOrderAdapter();
        rv_order.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // the page counter is advanced only once the next page has arrived
                getOrder((isEmpty(filter) ? cur : search_cur) + 1);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submitting an empty field changes nothing. The action is consumed (true) in both
                // cases.
                if (!isEmpty(v.getText())) {
                    filter = v.getText().toString().trim();
                    // A new search always starts again from page 1 of the filtered results.
                    getOrder(search_cur=1);
                }
                return true;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        // First load: unfiltered, page 1.
        getOrder(cur=1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Clearing drops the filter and reloads the unfiltered list from page 1; the cur
                // value from before the search is discarded.
                et_search.setText(null);
                filter = null;
                getOrder(cur=1);
                break;
        }
    }

    private void getOrder(final int index) {
        // Only page 1 shows the full loading indicator, since later pages are shown through the
        // adapter's load-more state; every callback still calls loading(false).
        if (index == 1) {
            loading(true);
        }
        HttpManager.post()
                .url(WebAPI.GETORDER)
                .addParams("mess", filter)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "20")
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<PurchaseOrderResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        // The page number decides which progress state to end: the pull-to-refresh
                        // header for page 1, the load-more state for later pages.
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onError(String resultMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(resultMsg);
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(PurchaseOrderResponse response) {
                        loading(false);
                        if (response != null) {
                            List<PurchaseOrderResponse.PurchaseOrderInfo> list = response.data;
                            if (index == 1) {
                                // The caller has already reset the matching counter to 1, so this
                                // only replaces the rows.
                                adapter.setData(list);
                                ptrFrameLayout.refreshComplete();
                            } else {
                                // Example: with cur at 2, load-more asks for page 3. If it returns
                                // 5 orders, cur becomes 3; if it returns none, cur stays 2 and
                                // addData calls notifyLoadMoreCompleted(true).
                                adapter.addData(list);
                                if (list != null && list.size() > 0) {
                                    // The counter to advance is chosen from filter as it is when
                                    // the response arrives.
                                    if (isEmpty(filter)) {
                                        cur++;
                                    } else {
                                        search_cur++;
                                    }
                                }
                            }
                        } else {
                            if (index == 1) {
                                // A null response ends the same progress state as a failure, but
                                // shows no toast.
                                ptrFrameLayout.refreshComplete();
                            } else {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }

                });
    }

    private class PurchaseOrderAdapter extends BaseLoadMoreAdapter<VH> {
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends a later page to the rows already shown. An empty or null page calls
         * notifyLoadMoreCompleted with true instead of inserting rows.
         */
        private void addData(List list) {
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
            } else {
                // Relies on an earlier page-1 load having stored a non-null list.
                int index = this.list.size();
                this.list.addAll(list);
                // Example: with 20 rows shown and 20 new ones, the insert is reported from 21 with
                // a count of 20.
                notifyItemRangeInserted(index + 1, list.size());
                notifyLoadMoreCompleted();
            }
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int type) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_order, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            try {
                // A failed bind is printed, and the row keeps its previous contents.
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int getItemCountImpl() {
            // No data yet means zero order rows.
            return list == null ? 0 : list.size();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            // Every order row uses the same layout.
            return 0;
        }

        class ViewHolder extends VH implements View.OnClickListener {
            private TextView tv_order_number;
            private TextView tv_state;
            private TextView tv_buyer;
            private TextView tv_cooperation;
            private TextView tv_date;
            private TextView tv_supply;
            private TextView tv_type;
            private TextView tv_total;
            private TextView tv_cooperation_prefix;
            private View layout_cooperation;


            ViewHolder(View itemView) {
                super(itemView);
                tv_order_number = $(R.id.tv_order_number);
                tv_state = $(R.id.tv_state);
                tv_buyer = $(R.id.tv_buyer);
                tv_cooperation = $(R.id.tv_cooperation);
                tv_cooperation_prefix = $(R.id.tv_cooperation_prefix);
                tv_date = $(R.id.tv_date);
                tv_supply = $(R.id.tv_supply);
                tv_type = $(R.id.tv_type);
                tv_total = $(R.id.tv_total);
                layout_cooperation=$(R.id.layout_cooperation);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The tag is set in bindData; the order's id and code are passed to the detail
                    // screen.
                    PurchaseOrderResponse.PurchaseOrderInfo orderInfo = (PurchaseOrderResponse.PurchaseOrderInfo) v.getTag();
                    PurchaseOrderDetailActivity.start(v.getContext(), orderInfo.order_id, orderInfo.order_code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object o) {
                PurchaseOrderResponse.PurchaseOrderInfo orderInfo = (PurchaseOrderResponse.PurchaseOrderInfo) o;
                itemView.setTag(orderInfo);
                tv_order_number.setText("订购单编号:" + orderInfo.order_code);
                // Only these three status values set a text color; any other status keeps the
                // color the recycled view already had.
                if ("未通过".equals(orderInfo.status)) {
                    tv_state.setTextColor(0xFFFC2818);
                } else if ("进行中".equals(orderInfo.status)) {
                    tv_state.setTextColor(0xFFFF9900);
                } else if ("完成".equals(orderInfo.status)) {
                    tv_state.setTextColor(0xFF00C62F);
                }
                tv_state.setText(orderInfo.status);
                // A cus_id of "0" switches the count label and shows fixed buyer text in place of
                // the customer name.
                if ("0".equals(orderInfo.cus_id)) {
                    tv_cooperation_prefix.setText("询价次数:");
                    tv_buyer.setText("未选择客户");
                }else{
                    tv_cooperation_prefix.setText("合作次数:");
                    tv_buyer.setText(orderInfo.cus_full_name);
                }

                tv_cooperation.setText(orderInfo.cooperates);
                tv_date.setText(orderInfo.create_time);
                tv_supply.setText("供应商: " + orderInfo.supplier_count);
                tv_type.setText("商品种类: " + orderInfo.product_type);
                tv_total.setText("商品总数: " + orderInfo.all_quantity);
            }
        }
    }
}
