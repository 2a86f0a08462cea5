/*
 * Shows a paged list of the user's orders filtered by evaluation status, where the type argument
 * from newInstance (1 not evaluated, 2 evaluated) is sent as the comment query parameter. Page 1
 * is loaded when the view is created, on pull-to-refresh and on a refresh event, and always
 * replaces the adapter data. Load-more asks for page cur + 1. The shared field cur advances only
 * when that page comes back non-empty, so a failed or empty load-more leaves the page position
 * unchanged.
 */
package com.norvavel.kjds.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.norvavel.kjds.adapter.KJDSEvalutedOrderAdapter;
import com.norvavel.kjds.bean.KJDSOrderBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class KJDSEvaluteOrderListFragment extends BaseFragment {

    //未评价
    public static final int TYPE_NOT_EVALUTEED = 1;
    //已评价
    public static final int TYPE_REVIEWED = 2;
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerview;
    private KJDSEvalutedOrderAdapter adapter;
    /**
     * Highest page loaded so far; reset to 1 before each first-page load and incremented only by a
     * non-empty load-more result.
     */
    private int cur;
    private int type;

    public static KJDSEvaluteOrderListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        KJDSEvaluteOrderListFragment fragment = new KJDSEvaluteOrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_prt_recycleview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerview = $(R.id.recyclerview);
        Bundle arguments = getArguments();
        type = arguments.getInt("type");
        initAdapter();
        cur = 1;
        getData(cur);
    }

    private void initAdapter() {
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACMESHOP");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only while the adapter reports the list scrolled to
                // the top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                cur = 1;
                getData(cur);
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new KJDSEvalutedOrderAdapter();
        adapter.setEmptyView(R.layout.layout_empty_evalutes);
        recyclerview.setItemViewCacheSize(25);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // cur is not changed here; it moves in onSuccess, so a failed load-more asks for
                // the same page again next time.
                getData(cur + 1);
            }
        });
    }

    //comment 参数即 type, 1:未评价，2：已评价
    private void getData(final int page) {
        // This tests the field cur, not the argument page. A first load (cur is 1) shows no loading
        // here, while pull-to-refresh turns it on itself.
        if (cur > 1)
            loading(true);
        // Ten orders per page, filtered by the type read from the arguments.
        String url = KjdsAPI.ORDERS + "?token=" + KJDSHomeAct.userToken + "&pageIndex=" + page + "&pageSize=10&comment=" + type;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<KJDSOrderBean.DataBean>>() {
            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
                // A first-page request ends the pull-to-refresh indicator; any later page ends the
                // load-more state instead.
                if (page == 1)
                    ptrFrameLayout.refreshComplete();
                else
                    adapter.notifyLoadMoreCompleted();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (page == 1)
                    ptrFrameLayout.refreshComplete();
                else
                    adapter.notifyLoadMoreCompleted();
            }

            @Override
            public void onSuccess(List<KJDSOrderBean.DataBean> bean) {
                loading(false);
                if (page == 1) {
                    ptrFrameLayout.refreshComplete();
                    // Page 1 replaces the list and passes the type to the adapter; callers have
                    // already reset cur to 1.
                    adapter.setData(bean, type);
                } else {
                    // A null or empty later page reports load-more completion with the true flag
                    // instead of appending, and cur stays where it was.
                    if (bean != null && bean.size() > 0) {
                        adapter.addData(bean);
                        cur++;
                    } else {
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }
        });
    }

    @Override
    public void onEvent(BaseEventCenter eventCenter) {
        super.onEvent(eventCenter);
        if (eventCenter.type == KJDSEventCenter.KJDS_EVENT_REFRESH_EVALUTE_ORDER) {
            // A refresh event reloads page 1 with the loading state shown, since getData shows
            // none when cur is 1.
            loading(true);
            cur = 1;
            getData(cur);
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }
}
