/*
 * Shows one paged list of supply contracts filtered by a status value from the arguments, with
 * pull-to-refresh, load-more and an empty-state view. getData requests pages of 20 for the cached
 * user's token. Page 1 replaces the adapter data and toggles the empty view, and later pages
 * append to it and advance cur. Each row shows the contract's number, supplier, amounts and dates
 * reformatted to yyyy-MM-dd. Tapping a row or its look link opens SupplyContractActivity with the
 * contract id and whether the contract has the completed status.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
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
import com.norvavel.sxyx.activity.mine.SupplyContractActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.SupplyContractListResponse;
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

public class SupplyContractFragment extends BaseFragment implements View.OnClickListener {
    private FixPtrFrameLayout ptrFrameLayout;
    private View layout_empty;
    private SupplyContractAdapter adapter;
    /**
     * Highest page loaded so far. It is reset to 1 on refresh and incremented only after a
     * non-empty later page, so load-more always requests cur + 1.
     */
    private int cur = 1;
    /**
     * Status filter from the arguments, sent as the status parameter on every request.
     */
    private int state;

    /**
     * The state is kept in the arguments so it survives the framework recreating the fragment.
     */
    public static SupplyContractFragment newInstance(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        SupplyContractFragment fragment = new SupplyContractFragment();
        fragment.setArguments(bundle);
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
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rv_order = (RecyclerView) $(R.id.rv_order);
        layout_empty = $(R.id.layout_empty);

        TextView tv_tip = (TextView) $(R.id.tv_tip);
        Button button = (Button) $(R.id.btn_action);
        tv_tip.setText(R.string.no_contract_tip);
        button.setText(R.string.no_contract);
        // The empty view's action button is hidden, so only the tip text shows when the list is
        // empty.
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);

        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when adapter.isTop() is true; adapter is assigned
                // below in this method, before any pull can happen.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets cur so that load-more after a refresh continues from page 2.
                getData(cur = 1);
            }
        });

        rv_order.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SupplyContractAdapter();
        rv_order.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(cur + 1);
            }
        });
        // Unlike a lazily loaded list, this one requests page 1 as soon as the view exists.
        getData(cur = 1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_action:

                break;
        }

    }

    private void getData(final int page) {
        // The token is read straight from the cached user info, so that info must be present
        // before any request.
        HttpManager.post().url(WebAPI.GETSUPPLYMATERIALS)
                .addParams("status", "" + state)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .addParams("page", Integer.toString(page))
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<SupplyContractListResponse>() {
                    @Override
                    public void onFail() {
                        // The refresh header is completed even for load-more failures, where it is
                        // usually not running.
                        ptrFrameLayout.refreshComplete();
                        // A page-1 failure shows the empty view but keeps any rows already shown.
                        // A later-page failure ends the footer with false, so load-more can be
                        // tried again.
                        if (page == 1) {
                            layout_empty.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyLoadMoreCompleted(false);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Server errors take the same path as network failures.
                        onFail();
                    }

                    @Override
                    public void onSuccess(SupplyContractListResponse response) {
                        // Any exception while applying the response, such as a null data object on
                        // a later page, is caught and logged here, and the indicators are left as
                        // they were.
                        try {
                            if (page == 1) {
                                if (response.data == null || response.data.sales == null || response.data.sales.size() == 0) {
                                    layout_empty.setVisibility(View.VISIBLE);
                                    // A new mutable ArrayList is set instead of leaving mList null
                                    // or read-only, because addData calls size() and addAll on it.
                                    adapter.setData(new ArrayList<SupplyContractListResponse.SupplyContractInfo>());
                                } else {
                                    layout_empty.setVisibility(View.GONE);
                                    adapter.setData(response.data.sales);
                                }
                                ptrFrameLayout.refreshComplete();
                            } else {
                                if (response.data.sales == null || response.data.sales.size() == 0) {
                                    // An empty later page marks the end of the list and leaves cur
                                    // unchanged.
                                    adapter.notifyLoadMoreCompleted(true);
                                } else {
                                    cur++;
                                    adapter.addData(response.data.sales);
                                    // Passing false reopens load-more after a successful append,
                                    // so the next page can be requested.
                                    adapter.notifyLoadMoreCompleted(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Holds the contract rows for BaseLoadMoreAdapter through the *Impl hooks, with a single view
     * type.
     */
    private class SupplyContractAdapter extends BaseLoadMoreAdapter<VH> {
        List<SupplyContractListResponse.SupplyContractInfo> mList;

        /**
         * Keeps the caller's list itself; addData later appends into that same list.
         */
        void setData(List<SupplyContractListResponse.SupplyContractInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Requires setData to have run first, since mList is dereferenced. The insert is announced
         * one position past the old size, so with 5 rows and 3 new ones it notifies from 6,
         * matching the one-position offset that onClick subtracts.
         */
        void addData(List<SupplyContractListResponse.SupplyContractInfo> list) {
            int pos = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(pos + 1, list.size());
        }

        @Override
        public VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_supply_order, parent, false));
        }

        @Override
        public void onBindViewHolderImpl(VH holder, int position) {
            // Binding failures are logged so one bad row does not stop the rest of the list.
            try {
                holder.bindData(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            TextView tv_name;
            TextView tv_state;
            TextView tv_sign_date;
            TextView tv_delivery_time;
            TextView tv_pay_time;
            TextView tv_downpayment;
            TextView tv_type;
            TextView tv_count;
            TextView tv_price;
            View layout_time;

            ViewHolder(View v) {
                super(v);
                tv_contract_number = (TextView) $(R.id.tv_contract_number);
                tv_name = (TextView) $(R.id.tv_name);
                tv_state = (TextView) $(R.id.tv_state);
                tv_sign_date = (TextView) $(R.id.tv_sign_date);
                tv_delivery_time = (TextView) $(R.id.tv_delivery_time);
                tv_pay_time = (TextView) $(R.id.tv_pay_time);
                tv_downpayment = (TextView) $(R.id.tv_downpayment);
                tv_type = (TextView) $(R.id.tv_type);
                tv_count = (TextView) $(R.id.tv_count);
                tv_price = (TextView) $(R.id.tv_price);
                layout_time = $(R.id.layout_time);
                v.setOnClickListener(this);
                // The look link and the whole row share this handler, so both open the same detail
                // screen.
                $(R.id.tv_look).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The adapter position is taken as one ahead of the mList index, which matches
                    // the pos + 1 used in addData.
                    SupplyContractListResponse.SupplyContractInfo info = mList.get(getAdapterPosition() - 1);
                    boolean end = "已完成".equals(info.status);
                    // Passes 1 for a contract whose status is the one labelled completed and 0
                    // otherwise, together with the contract id that bindData stored as the tag.
                    SupplyContractActivity.start(v.getContext(), end ? 1 : 0,
                            (String) itemView.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            boolean isEmpty(CharSequence sequence) {
                return sequence == null || sequence.length() == 0;
            }

            @Override
            public void bindData(Object item) {

                try {
                    SupplyContractListResponse.SupplyContractInfo info =
                            (SupplyContractListResponse.SupplyContractInfo) item;
                    // The contract id stored here is what onClick passes to
                    // SupplyContractActivity.
                    itemView.setTag(info.id);
                    boolean isChinese = AppApplication.getInstance().isChinese;
                    // Only two status strings are handled. Any other status leaves the state text,
                    // its color and the time row as they were left by the last row bound to this
                    // holder.
                    if ("待确定".equals(info.status)) {
                        tv_state.setTextColor(0xFFFF9900);
                        layout_time.setVisibility(View.GONE);
                        // The raw status is shown in Chinese mode; otherwise a fixed English label
                        // is used.
                        tv_state.setText(isChinese ? info.status : "undetermined");
                    } else if ("已完成".equals(info.status)) {
                        tv_state.setTextColor(0xFF00C62F);
                        layout_time.setVisibility(View.VISIBLE);
                        tv_state.setText(isChinese ? info.status : "completed");
                    }
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    tv_contract_number.setText(getString(R.string.supply_contract_no, ": ",
                            info.contract_code));
                    // Assumes supplier is present; a null supplier throws, and the outer catch
                    // then skips the remaining fields of this row.
                    tv_name.setText(info.supplier.cus_full_name);
                    tv_downpayment.setText(info.deposit);
                    tv_type.setText(getString(R.string.goods_class, ":", info.type));
                    tv_count.setText(getString(R.string.all_num, ":", info.total));
                    tv_price.setText(getString(R.string.total_price, ":￥", info.price));
                    // Each time string is parsed with the short pattern and formatted again.
                    // DateFormat.parse(String) reads only a leading yyyy-MM-dd, so any trailing
                    // time part is dropped. An empty or unparseable value leaves whatever text the
                    // view already had.
                    if (!isEmpty(info.sign_time)) {
                        try {
                            tv_sign_date.setText(df.format(df.parse(info.sign_time)));
                        } catch (ParseException e) {
                        }
                    }
                    if (!isEmpty(info.delivery_time)) {
                        try {
                            tv_delivery_time.setText(df.format(df.parse(info.delivery_time)));
                        } catch (ParseException e) {
                        }
                    }
                    if (!isEmpty(info.fukuan_time)) {
                        try {
                            tv_pay_time.setText(df.format(df.parse(info.fukuan_time)));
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
