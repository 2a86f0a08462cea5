/*
 * Shows a paged list of customer orders with pull-to-refresh and load-more, plus a banner counting
 * orders still awaiting delivery. onViewCreated binds the views, initAdapter wires the refresh
 * header, the adapter and its row callbacks, and then page 1 is requested. syncData fetches 20
 * orders per page and either replaces the adapter data for page 1 or appends later pages,
 * advancing cur only when a later page is non-empty. Row actions post to the server and, on
 * success, reset cur to 1 and reload the first page. An order-status event reloads the page held
 * in cur.
 */
package com.norvavel.kdb.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.adapter.CustomerOrderAdapter;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.SCOrderListBean;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class CustomerOrderFragment extends BaseFragment {
    private CustomerOrderAdapter adapter;
    private RecyclerView rv_message;
    private PtrFrameLayout ptrFrameLayout;
    private TextView tv_unsend_number;
    /**
     * Highest page loaded so far; it starts at 1, is set back to 1 by a refresh or a successful
     * row action, and rises only when a later page arrives with rows.
     */
    private int cur;

    public static CustomerOrderFragment newInstance() {
        // The bundle is empty; the fragment reads no arguments.
        Bundle args = new Bundle();
        CustomerOrderFragment fragment = new CustomerOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        rv_message = $(R.id.rv_order);
        tv_unsend_number = $(R.id.tv_unsend_number);
        initAdapter();
        // cur must be 1 before the first syncData so that the call does not take the later-page
        // spinner path.
        cur = 1;
        syncData(1);
    }

    private void initAdapter() {
        // The header is both the refresh view and a UI handler, so it animates while the frame is
        // pulled.
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("LUMAVEX");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the adapter reports it is at the top, so
                // dragging mid-list scrolls instead.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // The assignment resets paging before the request, so the page 1 result replaces
                // the list instead of appending.
                syncData(cur = 1);
            }
        });
        adapter = new CustomerOrderAdapter(getActivity());
        adapter.setEmptyView(com.norvavel.sxyx.R.layout.layout_empty_order);
        // Keeps up to 25 off-screen rows bound, which is larger than one 20-row page.
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_message.setAdapter(adapter);
        adapter.setOnAdapterClickListener(new CustomerOrderAdapter.OnAdapterClickListener() {
            @Override
            public void onDelivery(String id) {
                send(id);
            }

            @Override
            public void onAgreeRefund(String id) {
                checkOrder(id);
            }

            @Override
            public void onRefuseRefund(String id) {
            }

            @Override
            public void onDelete(int position, String id) {
                deleteOrder(id);
            }
        });
        // Asks for the page after cur; cur itself is advanced only in syncData's success path, so
        // a failed load-more asks for the same page again.
        adapter.setOnLoadMoreListener(() -> syncData(cur + 1));
    }

    private void showTips(String text) {
        // The count text is placed in the sentence and later found by indexOf to style just that
        // number.
        String content = String.format("还有 %s 单待发货", text);
        Spannable spannable = new SpannableString(content);
        // indexOf returns the first match; for text "5" the content is "还有 5 单待发货", giving start 3
        // and end 4, so only the digit is enlarged and coloured.
        int start = content.indexOf(text);
        int end = start + text.length();
        // AbsoluteSizeSpan with one argument takes pixels, hence the 16 dp value is first passed
        // through DisplayUtil.dp2px.
        spannable.setSpan(new AbsoluteSizeSpan(DisplayUtil.dp2px(getActivity(), 16)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f84c44")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_unsend_number.setVisibility(View.VISIBLE);
        tv_unsend_number.setText(spannable);
    }

    private void hideTips() {
        tv_unsend_number.setVisibility(View.GONE);
    }

    private void syncData(int index) {
        // The spinner keys on the field cur, not on index: loading page 3 with cur = 2 shows it,
        // while loading page 2 with cur = 1 or reloading page 1 does not.
        if (cur > 1) {
            loading(true);
        }
        String url = String.format("%s?token=%s&page=%s&pageSize=20&pay_role=%s", KdbAPI.GETCUSTOMERORDER
                , UserInfoCache.getInstance().getUserInfo().token, index, "1");
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<SCOrderListBean>() {
            @Override
            public void onSuccess(SCOrderListBean response) {
                List<OrderDetailsBean> list = response.getData();
                loading(false);
                // A null count or the string "0" hides the banner; any other string, even a
                // non-numeric one, is shown as is.
                if (response.getUnsend_number() != null && !response.getUnsend_number().equals("0")) {
                    showTips(response.getUnsend_number());
                } else {
                    hideTips();
                }
                // Page 1 always replaces the adapter data, even when list is empty or null, and
                // ends the pull-to-refresh animation.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    adapter.setData(list);
                } else {
                    if (list != null && list.size() > 0) {
                        adapter.addData(list);
                        cur++;
                    } else {
                        // A later page with no rows leaves cur unchanged and calls
                        // notifyLoadMoreCompleted with true, unlike the error paths, which call it
                        // without an argument.
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
                // Errors only stop whichever indicator matches the page asked for; the shown list
                // is left as it was.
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
        });
    }

    private void send(String id) {
        // Posts the order id with send_status 1 and the user's token; failures only show a toast
        // and leave the list unchanged.
        HttpManager.post().url(KdbAPI.SEND).addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", id).addParams("send_status", "1").exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.getInstance().show("处理成功");
                // Resets cur and reloads page 1, replacing the list.
                syncData(cur = 1);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    private void deleteOrder(String id) {
        // Unlike send and checkOrder, this request carries only the order id and no token.
        HttpManager.post().url(KdbAPI.DELETE_ORDER).addParams("id", id).exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.getInstance().show("删除成功");
                syncData(cur = 1);
            }

            @Override
            public void onError(int code, String s) {
                ToastUtil.getInstance().show(s);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    private void checkOrder(String id) {
        // Posts pass_status 1 for the order; this is what the agree-refund button triggers.
        HttpManager.post().url(KdbAPI.CHECKORDER).addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("id", id).addParams("pass_status", "1").exec(new HttpManager.ResponseCallbackWrapper<String>() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.getInstance().show("设置成功");
                syncData(cur = 1);
            }

            @Override
            public void onError(int code, String s) {
                ToastUtil.getInstance().show(s);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    @Override
    protected int getLayout() {
        // Shares its layout with MerchantFragment, which is why both look up ptrFrameLayout and
        // rv_order.
        return R.layout.fragment_common_order;
    }

    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter center) {
        super.onEvent(center);
        switch (center.type) {
            case EventCenter.EVENT_SC_ORDER_STATUS_CHANGE:
                // Reloads page cur; when cur is above 1 the result takes the later-page branch, so
                // its rows are appended and cur goes up by one.
                syncData(cur);
                break;
        }
    }
}
