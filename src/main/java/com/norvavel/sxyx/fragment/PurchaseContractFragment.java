/*
 * Lists purchase contracts for one status in a pull-to-refresh, paged RecyclerView. The status
 * comes from the arguments given to newInstance, and getData sends it with the user's token and
 * the page number on every request. Page 1 replaces the list and drives the empty layout, while
 * later pages, asked for by the load-more listener, are appended. The field cur holds the last
 * page loaded: a refresh resets it to 1, and it rises only when a later page brings rows. The
 * nested adapter keeps the rows in mList, and its view holder fills each item and opens the
 * contract screen on a click.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.PurchaseContractActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.PurchaseContractListResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 采购合同列表fragment
 */
public class PurchaseContractFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Empty-state panel. It is shown when page 1 fails or returns no rows, and hidden when page 1
     * brings rows.
     */
    private View layout_empty;
    private FixPtrFrameLayout ptrFrameLayout;
    private PurchaseContractAdapter adapter;
    /**
     * Status value from the arguments, sent as the status request parameter.
     */
    private int state;
    /**
     * Last page loaded; the next load-more request asks for cur + 1.
     */
    private int cur = 1;

    public static PurchaseContractFragment newInstance(int state) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        PurchaseContractFragment fragment = new PurchaseContractFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_purchase_order;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        state = getArguments().getInt("state");
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = $(R.id.rv_order);

        layout_empty = $(R.id.layout_empty);
        TextView textView = $(R.id.tv_tip);
        Button button = $(R.id.btn_action);
        textView.setText(R.string.no_contract_tip);
        button.setText(R.string.no_contract);
        // The empty-state button is hidden, and its case in onClick does nothing.
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);

        StoreHouseHeader headerView = new StoreHouseHeader(getContext());
        headerView.setTextColor(0xff000000);
        headerView.setPadding(0, 20, 0, 20);
        headerView.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Assigning inside the call resets cur to 1 and requests page 1, so a refresh
                // restarts paging from the beginning.
                getData(cur = 1);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PurchaseContractAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after cur without changing cur. onSuccess moves cur only when
                // that page has rows, so after a failed page the next load-more asks for the same
                // page again.
                getData(cur + 1);
            }
        });
        cur = 1;
        getData(cur);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                break;
        }
    }

    /**
     * Requests one page of 20 contracts for the current status and user token. Page 1 results
     * replace the list and finish the refresh; any other page is appended and reported to the
     * adapter's load-more state. Example: with cur at 2, load-more sends page 3, and if it returns
     * rows cur becomes 3 and they are added after the current rows.
     */
    private void getData(final int index) {
        HttpManager.post().url(WebAPI.GETSALESMATERIALS).addParams("status", ""+state).
                addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken).
                addParams("page", Integer.toString(index)).addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<PurchaseContractListResponse>() {
                    @Override
                    public void onFail() {
                        ptrFrameLayout.refreshComplete();
                        // On failure, page 1 shows the empty layout but leaves any existing rows
                        // in place, while a later page ends the load-more with false.
                        if (index == 1) {
                            layout_empty.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyLoadMoreCompleted(false);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Errors take the same path as failures, and the message is not shown.
                        onFail();
                    }

                    @Override
                    public void onSuccess(PurchaseContractListResponse response) {
                        // Any exception thrown while applying the response is caught and printed,
                        // and the list keeps whatever state it had reached at that point.
                        try {
                            if (index == 1) {
                                // A null data, null sales or empty sales on page 1 clears the
                                // earlier rows and shows the empty layout.
                                if (response.data == null||response.data.sales == null || response.data.sales.size() == 0) {
                                    layout_empty.setVisibility(View.VISIBLE);
                                    // A new mutable list is passed instead of leaving mList unset,
                                    // because addData later reads mList.size() and appends to it.
                                    adapter.setData(new ArrayList<PurchaseContractListResponse.PurchaseContractInfo>());
                                } else {
                                    layout_empty.setVisibility(View.GONE);
                                    adapter.setData(response.data.sales);
                                }
                                ptrFrameLayout.refreshComplete();
                            } else {
                                if (response.data.sales == null || response.data.sales.size() == 0) {
                                    // An empty later page ends the load-more with true and leaves
                                    // cur unchanged.
                                    adapter.notifyLoadMoreCompleted(true);
                                } else {
                                    // cur advances only here, so it equals the last page that
                                    // brought rows, or 1 after a refresh.
                                    cur++;
                                    adapter.addData(response.data.sales);
                                    adapter.notifyLoadMoreCompleted(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class PurchaseContractAdapter extends BaseLoadMoreAdapter<VH> {

        /**
         * Rows shown by the adapter. The field is null until setData runs, and getItemCountImpl
         * reports 0 in that state.
         */
        List<PurchaseContractListResponse.PurchaseContractInfo> mList;

        void setData(List<PurchaseContractListResponse.PurchaseContractInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Appends rows and reports them one position past the old size, the same one-slot offset
         * that onClick removes from the adapter position. Example: with 20 rows and 20 new ones,
         * the insert is reported at position 21 for 20 items.
         */
        void addData(List<PurchaseContractListResponse.PurchaseContractInfo> list) {
            int start = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(start + 1, list.size());
        }

        @Override
        public VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_contract, parent, false));
        }

        @Override
        public void onBindViewHolderImpl(VH holder, int position) {
            holder.bindData(mList.get(position));
        }

        @Override
        public int getItemCountImpl() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            TextView tv_contract_number;
            TextView tv_state;

            TextView tv_receive_data;
            TextView tv_sign_date;
            TextView tv_voyage_date;
            TextView tv_destination;
            TextView tv_invoice_number;
            TextView tv_order_number;
            TextView tv_container_number;
            TextView tv_type;
            TextView tv_count;
            TextView tv_price;
            View layout_time;
            View layout_number;

            ViewHolder(View itemView) {
                super(itemView);

                tv_contract_number = $(R.id.tv_contract_number);
                tv_state = $(R.id.tv_state);

                tv_receive_data = $(R.id.tv_receive_data);
                tv_sign_date = $(R.id.tv_sign_date);
                tv_voyage_date = $(R.id.tv_voyage_date);
                tv_destination = $(R.id.tv_destination);

                tv_invoice_number = $(R.id.tv_invoice_number);
                tv_order_number = $(R.id.tv_order_number);
                tv_container_number = $(R.id.tv_container_number);

                tv_type = $(R.id.tv_type);
                tv_count = $(R.id.tv_count);
                tv_price = $(R.id.tv_price);

                layout_time = $(R.id.layout_time);
                layout_number = $(R.id.layout_number);

                // Both the look button and the whole row open the contract through onClick.
                $(R.id.tv_look).setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The list index is the adapter position minus one. The opened screen gets 1
                    // when the row's status equals the completed value and 0 otherwise, plus the
                    // id that bindData stored as the row's tag.
                    PurchaseContractListResponse.PurchaseContractInfo info = mList.get(getAdapterPosition() - 1);
                    PurchaseContractActivity.start(v.getContext(), "完成".equals(info.status) ? 1 : 0, (String) itemView.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * True for null or zero-length text; used to skip date parsing when a time is absent.
             */
            boolean isEmpty(CharSequence cs) {
                return cs == null || cs.length() == 0;
            }

            @Override
            public void bindData(Object o) {
                try {
                    PurchaseContractListResponse.PurchaseContractInfo info = (PurchaseContractListResponse.PurchaseContractInfo) o;
                    // The contract id is kept as the row tag so that onClick can pass it on.
                    itemView.setTag(info.id);

                    // Chooses between the server's own status text and the English labels used
                    // below.
                    boolean isChina = AppApplication.getInstance().isChinese;

                    // In-progress rows hide the time and number panels, and completed rows show
                    // them. A status matching neither branch leaves the colour, the text and the
                    // panel visibility as the reused holder last had them.
                    if("进行中".equals(info.status)){
                        //进行中
                        tv_state.setTextColor(0xffff9900);
                        layout_time.setVisibility(View.GONE);
                        layout_number.setVisibility(View.GONE);
                        tv_state.setText(isChina ? info.status : "in process");
                    } else if("完成".equals(info.status)){
                        //完成
                        tv_state.setTextColor(0xff00c62f);
                        layout_time.setVisibility(View.VISIBLE);
                        layout_number.setVisibility(View.VISIBLE);
                        tv_state.setText(isChina ? info.status : "completed");
                    }

                    // The pattern keeps only the date part. parse reads year, month and day from
                    // the start of the string and ignores any trailing time, and format writes
                    // them back in the same pattern, so a value with a time after the date is
                    // shown without the time.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // The string resources take a separator and a value as format arguments; for
                    // the price, a yuan sign follows the colon.
                    tv_contract_number.setText(getString(R.string.contract_no, ": ", info.order_code));
                    tv_destination.setText(info.harbour.ename);
                    tv_type.setText(getString(R.string.goods_class, ":", info.type));
                    tv_count.setText(getString(R.string.all_num, ":", info.total));
                    tv_price.setText(getString(R.string.total_price, ":￥", info.price));

                    if(!isEmpty(info.create_time)){
                        try {
                            // An unparseable time is skipped and leaves the text view unchanged,
                            // while an empty or null time is never parsed.
                            tv_receive_data.setText(format.format(format.parse(info.create_time)));
                        } catch (ParseException e) {
                        }
                    }

                    if(!isEmpty(info.sign_time)){
                        try {
                            tv_sign_date.setText(format.format(format.parse(info.sign_time)));
                        } catch (ParseException e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
