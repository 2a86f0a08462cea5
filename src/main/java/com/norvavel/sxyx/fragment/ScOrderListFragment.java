/*
 * Shows the signed-in user's store orders in a paged list, filtered by one of three status tabs,
 * and carries out the per-order actions the list adapter reports. Every load goes through
 * syncData, which requests one page of 20 for the current state. Page 1 replaces the adapter data
 * and ends the pull-to-refresh, while later pages are appended. The fields cur and state are
 * shared by the tabs, pull-to-refresh, load-more and every action callback, and each action that
 * succeeds resets cur to 1 and reloads the current tab. Paying first fetches the balance and then
 * opens a PayWindow; its result, or a pay event from the event bus, ends in paySuccess or payFail.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.activity.yxsc.SCStoreAct;
import com.norvavel.kdb.bean.BalanceBean;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.kdb.bean.PayInfo;
import com.norvavel.kdb.widget.PayWindow;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.SCOrderListAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.SCOrderListBean;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class ScOrderListFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Tab labels; the selected one is drawn in the highlight color and the other two in gray,
     * which onClick keeps in step with state.
     */
    private TextView tv_all_status ;
    private TextView tv_normal_status;
    private TextView tv_protection_status;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Used only as the anchor view when the payment window is shown.
     */
    private Button ll_bottom;

    private RecyclerView rv_message;
    private SCOrderListAdapter adapter ;

    /**
     * Last page that loaded successfully. Callers set it to 1 before each page-1 load, and it
     * rises only when a later page returns rows.
     */
    private int cur = 1 ;
    /**
     * Filter sent as the state query parameter: "0" for tv_all_status, "1" for tv_normal_status,
     * "2" for tv_protection_status.
     */
    private String state = "0";

    /**
     * Sets an empty Bundle; nothing reads arguments, so every instance starts on the "0" tab.
     */
    public static ScOrderListFragment newInstance(){

        Bundle args = new Bundle();

        ScOrderListFragment fragment = new ScOrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.sc_orderlist_fragment;
    }

    @Override
    protected boolean needEventBus() {
        // Defers to BaseFragment's default, so whether onEvent below receives anything depends on
        // that default.
        return super.needEventBus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = (FixPtrFrameLayout)$(R.id.ptrFrameLayout);
        rv_message = (RecyclerView) $(R.id.rv_statistics);
        ll_bottom = (Button) $(R.id.ll_bottom);

        tv_all_status = (TextView) $(R.id.tv_all_status);
        tv_normal_status = (TextView) $(R.id.tv_normal_status);
        tv_protection_status = (TextView) $(R.id.tv_protection_status);

        // Highlights the default tab so it matches the initial state "0" before the first load.
        tv_all_status.setTextColor(Color.parseColor("#F84C44"));

        tv_all_status.setOnClickListener(this);
        tv_normal_status.setOnClickListener(this);
        tv_protection_status.setOnClickListener(this);

        // Must run before syncData, because the response callbacks use adapter and ptrFrameLayout,
        // which are set up in initAdapter.
        initAdapter();
        cur = 1 ;
        syncData(1,state);
    }

    @Override
    public void onClick(View v) {
        // Each case highlights its own tab, stores the matching state, resets cur and reloads page
        // 1. Clicking the tab that is already selected also reloads.
        switch (v.getId()){
            case R.id.tv_all_status:
                tv_all_status.setTextColor(Color.parseColor("#F84C44"));
                tv_normal_status.setTextColor(Color.parseColor("#333333"));
                tv_protection_status.setTextColor(Color.parseColor("#333333"));
                state = "0";

                cur = 1 ;
                syncData(1,state);
                break;
            case R.id.tv_normal_status:
                tv_all_status.setTextColor(Color.parseColor("#333333"));
                tv_normal_status.setTextColor(Color.parseColor("#F84C44"));
                tv_protection_status.setTextColor(Color.parseColor("#333333"));
                state = "1";
                cur = 1 ;
                syncData(1,state);
                break;
            case R.id.tv_protection_status:
                tv_all_status.setTextColor(Color.parseColor("#333333"));
                tv_normal_status.setTextColor(Color.parseColor("#333333"));
                tv_protection_status.setTextColor(Color.parseColor("#F84C44"));
                state = "2";
                cur = 1;
                syncData(1,state);
                break;
        }
    }

    /**
     * Set only when a balance request succeeds; until then it is null, and paySuccess and payFail
     * do nothing.
     */
    private PayWindow window ;
    private void initAdapter(){
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        int padding = 20;
        header.setPadding(0, padding, 0, padding);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // A pull shows the loader, resets cur and reloads page 1. A pull may start only while
        // adapter.isTop() reports the list is at its top.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                cur = 1 ;
                syncData(cur,state);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }
        });
        adapter = new SCOrderListAdapter(getActivity());
        adapter.setEmptyView(R.layout.layout_empty_order);
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_message.setAdapter(adapter);
        // Both cancel and delete go through deleteOrderById and differ only in the pay_status they
        // send: "2" for cancel and "0" for delete.
        adapter.setOnAdapterClickListener(new SCOrderListAdapter.OnAdapterClickListener() {

            @Override
            public void onCancle(int position, String id) {

                    deleteOrderById(id,"2");

            }

            @Override
            public void onToPay(PayInfo info) {
                getBalance(info);
            }

            @Override
            public void onRequestRefund(String id) {
                refundForm(id);
            }

            @Override
            public void onConfirmReceipt(String id) {
                confirmReceipt(id);
            }

            @Override
            public void onExchangeGoods(OrderDetailsBean info) {
                SCStoreAct.startFromOrder(getContext(),info);
            }

            @Override
            public void onDelete(int position, String id) {
                deleteOrderById( id,"0");
            }
        });

        // Asks for the page after cur without advancing it. For example, with cur 2 it requests
        // page 3, and cur becomes 3 only if that page comes back non-empty, so a failed page is
        // requested again next time.
        adapter.setOnLoadMoreListener(() -> syncData(cur + 1,state));

    }
    /**
     * 获取可用余额
     */
    private void getBalance(PayInfo info){
        // The balance is fetched before any payment window opens, so the window can show both the
        // order price and the available money.
        String url = String.format("%s?token=%s", KdbAPI.GETUSERCURRENCY, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BalanceBean>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(BalanceBean balanceBean) {
                // The window takes the price from info.getPayed() and the balance from the
                // response, and is shown anchored to ll_bottom. Its success and failure callbacks
                // go to the same methods as the pay events in onEvent.
                window = new PayWindow(getActivity())
                        .setPrice(info.getPayed())
                        .setBalance(balanceBean.getMoney())
                        .setPayInfo(info)
                        .setOnPayStatus(new PayWindow.PayStatus() {
                            @Override
                            public void OnSuccess() {
                                paySuccess();
                            }

                            @Override
                            public void OnFail() {
                                payFail();
                            }
                        })
                        .show(ll_bottom);
            }
        });
    }
    /**
     * 获取数据
     */
    private void syncData(int index,String state){
        // This checks the field cur, not index. Callers reset cur to 1 before page-1 loads, so the
        // loader appears here only for load-more; pull-to-refresh shows its own.
        if(cur > 1){
            loading(true);
        }
        // For example, index 3 with state "1" adds page=3&pageSize=20&state=1 after the token.
        String url = String.format("%s?token=%s&page=%s&pageSize=20&state=%s",KdbAPI.GETORDERLIST, UserInfoCache.getInstance().getUserInfo().token,index,state);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<SCOrderListBean>() {
            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
                // index decides which indicator to stop: the pull header for page 1, or the
                // adapter's load-more footer for later pages.
                if(index == 1){
                    ptrFrameLayout.refreshComplete();
                }else{
                    adapter.notifyLoadMoreCompleted();
                }

            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if(index == 1){
                    ptrFrameLayout.refreshComplete();
                }else{
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(SCOrderListBean listBean) {
                List<OrderDetailsBean> datas = listBean.getData();
                loading(false);
                // Page 1 replaces the whole list, so a tab switch or a reload after an action
                // never mixes in rows from the earlier filter.
                if(index == 1){
                    ptrFrameLayout.refreshComplete();
                    adapter.setData(datas);
                }else{
                    // A non-empty page is appended and cur moves on. An empty or null page calls
                    // notifyLoadMoreCompleted with true, which the error paths don't pass.
                    if(datas != null && datas.size() > 0){
                        adapter.addData(datas);
                        cur = cur + 1 ;
                    }else{
                        adapter.notifyLoadMoreCompleted(true);
                    }

                }
            }
        });
    }
    /**
     * 支付成功
     */
    private void paySuccess(){
        // Dismisses the window, confirms with a toast, then reloads page 1 so the paid order shows
        // its new status.
        if(window != null ){
            window.dismiss();
            ToastUtil.getInstance().show("支付成功");
            // Reloads from page 1, so onSuccess replaces the list with fresh order states.
            cur = 1 ;
            syncData(1,state);
        }
    }

    /**
     * 支付失败
     */
    private void payFail(){
        // Only closes the window and tells the user; no reload happens, so the list keeps its
        // current rows.
        if(window != null){
            ToastUtil.getInstance().show("支付失败");
            window.dismiss();
        }
    }
    /**
     * 取消或删除订单
     */

    private void deleteOrderById(String id,String payStatus){
        // pay_status carries the caller's choice: "2" from cancel and "0" from delete. On success
        // the list reloads page 1 of the current tab; on failure the loader is hidden and the
        // message is shown.
        loading(true);
        HttpManager.getInstance().post().url(KdbAPI.DELETEORDERBYID)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id",id)
                .addParams("pay_status",payStatus)
        .exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(String s) {
                loading(false);
                ToastUtil.getInstance().show("成功");
                // Reloads with the tab filter state; the parameter payStatus is the pay_status
                // value, not the tab filter.
                cur = 1 ;
                syncData(1,ScOrderListFragment.this.state);

            }
        });
    }

    /**
     * 申请退款
     */

    private void refundForm(String id){
        // Posts a refund request for one order id. On success it reloads page 1 of the current tab
        // so the order's new status appears.
        loading(true);
        HttpManager.getInstance().post().url(KdbAPI.POSTREFUNDSAVE)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id",id)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);

                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        loading(false);
                        ToastUtil.getInstance().show("成功");
                        cur = 1 ;
                        syncData(1,state);
                    }
                });
    }
    /**
     * 确认收货
     */
    private void confirmReceipt(String id){
        // Same flow as refundForm, but posts to the confirm-goods endpoint.
        loading(true);
        HttpManager.getInstance().post().url(KdbAPI.CONFIRMGOODS)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id",id)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        loading(false);
                        ToastUtil.getInstance().show("成功");
                        cur = 1 ;
                        syncData(1,state);
                    }
                });
    }
    @Override
    public void onEvent(EventCenter eventCenter) {
        // Events of any other type are only passed to the base class.
        super.onEvent(eventCenter);
        // Event 56 reloads from page 1; events 54 and 55 come back from payment and end it the
        // same way the pay window callbacks do.
        if(eventCenter.type == EventCenter.EVENT_SC_ORDER_STATUS_CHANGE){
            cur = 1 ;
            syncData(1,state);
        }else if(eventCenter.type == EventCenter.EVENT_PAYSUCCESS){
             paySuccess();
        }else if(eventCenter.type == EventCenter.EVENT_PAYFAIL){
             payFail();
        }
    }
}
