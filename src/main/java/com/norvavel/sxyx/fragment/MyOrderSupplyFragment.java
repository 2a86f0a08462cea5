/*
 * Shows a paged list of order-supply records in a pull-to-refresh RecyclerView and lets the user
 * delete entries one at a time. getMessage fetches pages of 50. Page 1 replaces the adapter's
 * data, and later pages are appended. The cur field tracks the last page appended, so
 * pull-to-refresh, load-more and the delete event all go through it. Deleting first asks for
 * confirmation in a dialog. delMessage then posts the id and, on success, removes the row locally
 * without fetching the list again. An EVENT_DEL_ORDER_SUPPLY event reloads the list from page 1.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.OrderSupplyAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.OrderSupplyListResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class MyOrderSupplyFragment extends BaseFragment {

    private RecyclerView rv_message;
    private OrderSupplyAdapter adapter;
    /**
     * Holds only the most recent page returned by the server, not the whole list; the adapter
     * keeps the accumulated rows.
     */
    private List<OrderSupplyListResponse.OrderSupplyListInfo> messageInfoList;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Number of the last page shown; it starts at 1 and only advances after a later page loads.
     * For example, with cur at 1 a load-more asks for page 2; if that fails, cur stays 1 and the
     * next load-more asks for page 2 again.
     */
    private int cur;

    public static MyOrderSupplyFragment newInstance() {
        Bundle args = new Bundle();
        MyOrderSupplyFragment fragment = new MyOrderSupplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_statistics_recyclerview;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        rv_message = (RecyclerView) $(R.id.rv_statistics);
        initAdapter();
        // Set before the first fetch so that load-more, which asks for cur + 1, begins at page 2.
        cur = 1;
        getMessage(1);
    }

    private void initAdapter() {
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // Resets the page counter in the same expression so that later load-more calls
                // continue from page 2.
                getMessage(cur = 1);
            }
        });
        rv_message.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderSupplyAdapter();
        adapter.setEmptyView(R.layout.layout_empty_order);
        // Caches up to 25 off-screen rows, lets adapter changes skip re-measuring the list's
        // bounds, and drops item animations so removals and range changes redraw at once.
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setNestedScrollingEnabled(false);
        rv_message.setItemAnimator(null);
        rv_message.setAdapter(adapter);
        adapter.setOnDeleteListener(new OrderSupplyAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int positon, final int id) {
                DialogHelper.show(getActivity(), R.string.quit_del_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        loading(true);
                        // The listener's position is reduced by one before it is used as an index
                        // into the adapter's list; delMessage removes and notifies at that reduced
                        // index.
                        delMessage(positon - 1, id);
                    }
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after cur without changing cur; cur only moves in onSuccess.
                getMessage(cur + 1);
            }
        });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Other event types get only the base handling.
        if (eventCenter.type == EventCenter.EVENT_DEL_ORDER_SUPPLY) {
            cur = 1;
            getMessage(1);
        }
    }

    private void getMessage(final int index) {
        HttpManager.post()
                .url(WebAPI.ORDERSUPPLYLIST)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("type", "2")
                .execute(new HttpManager.ResponseCallback<OrderSupplyListResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        // Each failure ends whichever indicator belongs to the request: the
                        // refresh header for page 1 (the first load included) and the load-more
                        // state for later pages.
                        if (index == 1)
                            ptrFrameLayout.refreshComplete();
                        else
                            adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onError(String desc) {
                        loading(false);
                        ToastUtil.getInstance().show(desc);
                        if (index == 1)
                            ptrFrameLayout.refreshComplete();
                        else
                            adapter.notifyLoadMoreCompleted();
                    }

                    @Override
                    public void onSuccess(OrderSupplyListResponse response) {
                        loading(false);
                        // For page 1 these rows replace everything in the adapter; for later pages
                        // they are appended.
                        messageInfoList = response.data;
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                            adapter.setData(messageInfoList);
                        } else {
                            adapter.addData(messageInfoList);
                            // Advances only after the rows are appended, so cur always names the
                            // last page that arrived.
                            cur++;
                        }
                    }
                });
    }

    private void delMessage(final int position, final int id) {
        // Shows the loading indicator; each of the three callbacks below turns it off.
        loading(true);
        HttpManager.post()
                .url(WebAPI.ORDERDEL)
                .addParams("type", "2")
                .addParams("id", "" + id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String desc) {
                        loading(false);
                        ToastUtil.getInstance().show(desc);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.delete_success);
                        // Removes the row from the adapter's backing list locally instead of
                        // fetching again; position is the already-reduced index from onConfirm.
                        adapter.getList().remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds every row from the removed index to the end so rows below the
                        // deletion refresh their positions; if getItemCount reports 9 after
                        // removing index 3, rows 3 through 8 (6 rows) are rebound.
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                    }
                });
    }
}
