/*
 * Lists order records for one order type (0 all, 1 logistics, 2 customer service), read from the
 * arguments, with pull-to-refresh, load-more and per-row deletion. Pages of 50 are posted to
 * WebAPI.ORDERSUPPLYLIST with type 1 and the order type. The adapter is attached up front with an
 * empty-order view. Deleting a row asks for confirmation, posts the row's id to WebAPI.ORDERDEL
 * and, on success, removes the entry from the adapter's list in place. EventCenter delete events
 * reload page 1 when they match this fragment's type, and TYPE_ALL reacts to both kinds.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.OrderCustomerAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.OrderCustomerListResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单类型列表：物流服务和客服服务订单列表查看
 */
public class MyOrderCustomerFragment extends BaseFragment {

    private OrderCustomerAdapter adapter;
    private RecyclerView rv_message;
    /**
     * Holds the last page received. Each success replaces this reference with response.data, and
     * that same list is handed to the adapter.
     */
    private List<OrderCustomerListResponse.OrderCostomerListInfo> messageInfoList = new ArrayList<>();
    /**
     * Last page loaded. Refreshes and matching events reset it to 1, and every successful
     * later-page reply increments it, even an empty one.
     */
    private int cur;
    /**
     * Order type from the arguments, one of the three constants below. It is sent as ordertype and
     * compared in onEvent and onSuccess.
     */
    private int type;
    private FixPtrFrameLayout ptrFrameLayout;

    public static final int TYPE_ALL = 0;//类型 :物流服务1  客服服务2 所有0
    public static final int TYPE_LOGISTICS = 1;
    public static final int TYPE_CUSTOMER = 2;
    /**
     * Packs the order type into the arguments under "type".
     */
    public static MyOrderCustomerFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        MyOrderCustomerFragment fragment = new MyOrderCustomerFragment();
        fragment.setArguments(bundle);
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
        ptrFrameLayout=$(R.id.ptrFrameLayout);
        rv_message=$(R.id.rv_statistics);
        // Read before the first request, which sends it as ordertype.
        type   = getArguments().getInt("type");
        initAdapter();
        cur=1;
        getMessage(1);
    }

    private void initAdapter() {
        final StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xFF000000);
        // This header gets a white background in addition to black text and 20px of vertical
        // padding.
        header.setBackgroundColor(0xFFFFFFFF);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACMECO");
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
                getMessage(cur=1);
            }
        });
        rv_message.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter=new OrderCustomerAdapter();
        adapter.setEmptyView(R.layout.layout_empty_order);
        // Sets a 25-view cache, a fixed size, no nested scrolling and no item animator. Without an
        // animator, the remove and range-change notices sent after a delete update the rows
        // without animation.
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setNestedScrollingEnabled(false);
        rv_message.setItemAnimator(null);
        rv_message.setAdapter(adapter);
        adapter.setOnDeleteListener(new OrderCustomerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int positon, final int id) {
                DialogHelper.show(getActivity(), R.string.quit_del_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        loading(true);
                        // delMessage receives positon - 1 and uses that value both as the list
                        // index to remove and as the position it notifies. For example, adapter
                        // position 3 removes list element 2.
                        delMessage(  positon - 1,id);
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

                // Requests the page after cur; cur advances only when that page's reply succeeds.
                getMessage(cur + 1);
            }
        });
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // A customer-service deletion reloads the customer list and the all list. A logistics
        // deletion reloads the logistics list and the all list. Either way, the reload starts from
        // page 1.
        if (event.type == EventCenter.EVENT_DEL_ORDER_CUSTOMER&&(type==TYPE_CUSTOMER||type==TYPE_ALL)) {
            cur = 1;
            getMessage(1);
        }else if (event.type == EventCenter.EVENT_DEL_ORDER_LOGISTICS&&(type==TYPE_LOGISTICS||type==TYPE_ALL)) {
            cur = 1;
            getMessage(1);
        }

    }


    /**
     * Deletes one order by id on the server, sending type 1 and this fragment's order type. Only
     * after success does it remove the entry at positon from the adapter's list.
     */
    private void delMessage(final int positon,int id) {
        HttpManager.post()
                .url(WebAPI.ORDERDEL)
                .addParams("type","1")
                .addParams("ordertype",""+type)
                .addParams("id",""+id)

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
                        ToastUtil.getInstance().show(R.string.delete_success);
                        // Removes the entry from the adapter's own list, then reports the removal
                        // and a change for every row from positon through getItemCount() so later
                        // rows rebind. For example, positon 2 with getItemCount() of 10 marks 8
                        // rows changed.
                        adapter.getList().remove(positon);
                        adapter.notifyItemRemoved(positon);
                        adapter.notifyItemRangeChanged(positon, adapter.getItemCount() -positon);
                    }
                });
    }

    /**
     * Posts one page of 50. index selects the page-1 handling (end the refresh, replace the data)
     * or the later-page handling (end load-more, append, advance cur).
     */
    private void getMessage(final int index) {
        HttpManager.post()
                .url(WebAPI.ORDERSUPPLYLIST)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "50")
                .addParams("type","1")//类型:销售1  采购2
                .addParams("ordertype",""+type)//类型 :物流服务1  客服服务2 所有0

                .execute(new HttpManager.ResponseCallback<OrderCustomerListResponse>() {
                    @Override
                    public void onFail() {
                        // Failures and errors show a toast, then end whichever operation started
                        // the request: the refresh for page 1, load-more otherwise. Neither
                        // changes cur.
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else  {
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
                    public void onSuccess(OrderCustomerListResponse response) {
                        loading(false);
                        messageInfoList=response.data;
                        // For the logistics type, each item's list_type is set to "1" before the
                        // adapter sees it. The other types keep the value from the response.
                        if(type==TYPE_LOGISTICS){
                            for (OrderCustomerListResponse.OrderCostomerListInfo info:messageInfoList) {
                                info.list_type=String.valueOf(TYPE_LOGISTICS);
                            }
                        }

                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                            adapter.setData(messageInfoList);
                        } else {
                            adapter.addData(messageInfoList);
                            // cur advances after every successful later page, so the next
                            // load-more asks for the page after this one.
                            cur = cur + 1;
                        }
                    }
                });

    }

}
