/*
 * Shows one tab of the user's orders as a paged list with pull-to-refresh and load-more, filtered
 * by the order-state value passed to newInstance. Pages of 10 are fetched through getMessage, and
 * cur tracks the last page that loaded. Row buttons cancel, remind, confirm or delete an order
 * through separate server calls. After cancel, confirm or delete, a refresh event is posted on
 * EventBus, and onEvent answers that event by reloading page 1.
 */
package com.norvavel.kjds.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.activity.KJDSPayAct;
import com.norvavel.kjds.adapter.KJDSOrderListAdapter;
import com.norvavel.kjds.bean.KJDSOrderListBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KJDSOrderListFrament extends BaseFragment {

    /**
     * Tab values are sent unchanged as the state query parameter of the order request.
     */
    public static final int TYPE_ALL        = 0;
    public static final int TYPE_TO_PAYMENT = 1;
    public static final int TYPE_TO_SEND    = 2;
    public static final int TYPE_WAIT_GOODS = 3;
    public static final int TYPE_FINISH     = 4;

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerview;
    private int type;
    private KJDSOrderListAdapter adapter;
    /**
     * 1-based index of the last page loaded. It is reset to 1 on refresh and only advanced after a
     * later page returns data, so a failed load-more asks for the same page again.
     */
    private int cur;

    /**
     * The tab type goes into the arguments Bundle rather than a field, so Android restores it when
     * the fragment is recreated.
     */
    public static KJDSOrderListFrament newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        KJDSOrderListFrament frament = new KJDSOrderListFrament();
        frament.setArguments(bundle);
        return frament;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_prt_recycleview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerview = $(R.id.recyclerview);

        // Read before the first getMessage call, because type is part of the request URL.
        type = getArguments().getInt("type");
        initAdapter();
        cur = 1;
        getMessage(cur);
    }

    private void initAdapter() {
        final StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the adapter reports the list is at its top, so
                // the header does not fight normal upward scrolling.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A user refresh shows the loading indicator itself and restarts from page 1.
                loading(true);
                cur = 1;
                getMessage(cur);
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new KJDSOrderListAdapter(mContext);
        adapter.setEmptyView(R.layout.layout_empty_order);
        recyclerview.setItemViewCacheSize(25);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);

        // Each action maps to a state code for changeOrder: cancel is 1, remind is 2 and confirm
        // is 3. Delete uses its own request.
        adapter.setOnAdapterClickListener(new KJDSOrderListAdapter.OnAdapterClickListener() {
            @Override
            public void onCancle(int position, String orderId) {
                changeOrder(position, orderId, 1);
            }

            @Override
            public void onToPay(int position, String orderId,String orderSn) {
                KJDSPayAct.start(mActivity, orderId,orderSn);
            }

            @Override
            public void onRemind(int position, String orderId) {
                changeOrder(position, orderId, 2);
            }

            @Override
            public void onconfirm(int position, String orderId) {
                changeOrder(position, orderId, 3);
            }

            @Override
            public void onLogistics(int position, String orderId) {

            }

            @Override
            public void onDelete(int position, String orderId) {
                delOrderById(position, orderId);
            }
        });

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page without changing cur; the success branch of getMessage
                // increments it only when that page has data.
                getMessage(cur + 1);
            }
        });
    }

    private void getMessage(final int index) {
        // The initial load and event-driven reloads run with cur at 1, so they show no indicator
        // here.
        if (cur > 1) {
            loading(true);
        }
        // Example: for TYPE_TO_PAYMENT and index 2 the query ends
        // "&pageIndex=2&pageSize=10&state=1".
        String url = KjdsAPI.ORDERS + "?token=" + KJDSHomeAct.userToken + "&pageIndex=" + index + "&pageSize=" + 10 + "&state=" + type;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<KJDSOrderListBean>>() {
            @Override
            public void onError(int code, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
                // Page 1 comes from the initial load, a refresh or an event, so the pull header is
                // closed; any other index means a load-more, so its footer is released instead.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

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
            public void onSuccess(List<KJDSOrderListBean> data) {
                loading(false);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    // Replaces the whole list, dropping any pages appended earlier.
                    adapter.setData(data);
                } else {
                    // A null or empty later page takes the notifyLoadMoreCompleted(true) branch
                    // and leaves cur unchanged, while a non-empty page is appended and cur moves
                    // to index.
                    if (data != null && data.size() > 0) {
                        adapter.addData(data);
                        cur++;
                    } else {
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }
        });
    }

    private void changeOrder(int position, String orderId, final int state) {
        loading(true);
        HttpManager.post(mContext)
                .url(KjdsAPI.ORDERSCHANGE + orderId)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("state", "" + state)
                .execPut(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        // A remind (2) only shows a toast. Cancel (1) and confirm (3) change the
                        // order's state, so they also post the refresh event that makes onEvent
                        // reload page 1.
                        if (state == 2) {
                            ToastUtil.getInstance().show(R.string.kjds_order_remind_success);
                        } else {
                            if (state == 1) {
                                ToastUtil.getInstance().show(R.string.kjds_order_del_success);
                            } else if (state == 3) {
                                ToastUtil.getInstance().show(R.string.kjds_order_goods_success);
                            }

                            EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_REFRESH_ORDER));
                        }
                        loading(false);
                    }

                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    private void delOrderById(int position, String orderId) {
        loading(true);
        // Deletion sends a DELETE to the order-detail URL with the order id appended, and the
        // token as a parameter.
        HttpManager.post(mContext).url(KjdsAPI.GETORDERDETAILSINFO + orderId)
                .addParams("token", KJDSHomeAct.userToken)
                .execDel(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        loading(false);
                        ToastUtil.getInstance().show("订单删除成功");
                        // Triggers the same page-1 reload through onEvent that cancel and confirm
                        // use.
                        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_REFRESH_ORDER));
                    }

                    @Override
                    public void onError(int code, String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    @Override
    public void onEvent(BaseEventCenter baseEventCenter) {
        super.onEvent(baseEventCenter);
        // Restarts paging from page 1, replacing the list. This also runs for events this fragment
        // posted itself.
        if (baseEventCenter.type == KJDSEventCenter.KJDS_EVENT_REFRESH_ORDER) {
            cur = 1;
            getMessage(cur);
        }
    }
}
