/*
 * Shows a paged list of settlement records for a chosen date range, with the user's settlement
 * quota above the list. init sets a default range, wires the two date pickers and pull to refresh,
 * and then loads the quota and page 1. Every page fetch goes through getListData. Page 1 replaces
 * the adapter data, whether it comes from the first load, a refresh or a changed date; later pages
 * from load-more are appended. cur tracks the last page loaded and is reset to 1 whenever the list
 * restarts, and row deletions come back through the adapter listener to delete.
 */
package com.norvavel.sxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.SettlementListAdapter;
import com.norvavel.sxt.bean.QuotasResponse;
import com.norvavel.sxt.bean.SettlementResponse;
import com.norvavel.sxt.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.TimeUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 结算记录
 */
public class SettlementListAct extends BaseActivity implements View.OnClickListener {

    private FixPtrFrameLayout ptrFrameLayout;

    private SettlementListAdapter adapter;

    private TextView tv_settlement;
    private TextView tv_start_time;
    private TextView tv_end_time;


    /**
     * Last page number loaded into the adapter. Load-more asks for cur + 1, and cur only advances
     * when that page returns rows.
     */
    private int cur = 1;

    /**
     * Range bounds, stored as yyyy-MM-dd text once the user picks them. They are sent as sTime and
     * eTime with every page request, so changing either one restarts the list at page 1.
     */
    private String endtTime;
    private String startTime;

    /**
     * Opens the screen with the open animation; finish plays the matching close animation.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettlementListAct.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open, 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_settlement_list;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt_detail));

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        tv_start_time = $(R.id.tv_start_time);
        tv_end_time = $(R.id.tv_end_time);
        tv_settlement = $(R.id.tv_settlement);

        // The default range ends at TimeUtil.getNowTime and starts at TimeUtil.getBeforDay(180).
        // The pickers parse both strings back with TimeUtil.toDate, so they must stay in a form it
        // accepts.
        endtTime = TimeUtil.getNowTime();
        startTime = TimeUtil.getBeforDay(180);

        tv_start_time.setText(startTime);
        tv_end_time.setText(endtTime);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_right).setOnClickListener(this);
        $(R.id.tv_start_time).setOnClickListener(this);
        $(R.id.tv_end_time).setOnClickListener(this);

        // The adapter must exist before getListData runs, because its callbacks write into it. The
        // quota and the first page are requested independently and may return in either order.
        initAdapter();
        getQuotas();
        getListData(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // The end date can only be picked between the current start date and today, so the
            // range cannot invert from this side.
            case R.id.tv_end_time:
                Calendar minCalendar1 = Calendar.getInstance();
                Calendar selectedCalendar1 = Calendar.getInstance();
                minCalendar1.setTime(TimeUtil.toDate(startTime));
                selectedCalendar1.setTime(TimeUtil.toDate(endtTime));
                chooseData(getResources().getString(R.string.sxt_choose_end_time), minCalendar1, Calendar.getInstance(),
                        selectedCalendar1, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        try {
                            endtTime = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
                            tv_end_time.setText(endtTime);
                            // Writing cur = 1 inside the call both resets the counter and requests
                            // page 1, so the list is replaced rather than appended to.
                            getListData(cur = 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_start_time:
                Calendar minCalendar = Calendar.getInstance();
                Calendar maxCalendar = Calendar.getInstance();
                Calendar selectedCalendar = Calendar.getInstance();
                // Calendar months are zero-based, so (2015, 0, 1) is 1 January 2015, the earliest
                // start allowed. The latest start is the current end date, which keeps start no
                // later than end.
                minCalendar.set(2015, 0, 1);
                maxCalendar.setTime(TimeUtil.toDate(endtTime));
                selectedCalendar.setTime(TimeUtil.toDate(startTime));
                chooseData(getResources().getString(R.string.sxt_choose_start_time), minCalendar, maxCalendar, selectedCalendar, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        try {
                            startTime = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
                            tv_start_time.setText(startTime);
                            getListData(cur = 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
        }
    }

    private void initAdapter() {
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(this);
        storeHouseHeader.setBackgroundColor(Color.WHITE);
        storeHouseHeader.setTextColor(Color.BLACK);
        storeHouseHeader.setPadding(0, 20, 0, 20);
        storeHouseHeader.initWithString("BRIGHTPAY");
        ptrFrameLayout.setHeaderView(storeHouseHeader);
        ptrFrameLayout.addPtrUIHandler(storeHouseHeader);
        // Pull to refresh only starts when the adapter reports the list scrolled to the top, so a
        // downward drag in the middle of the list scrolls instead.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getListData(cur = 1);
            }
        });

        RecyclerView recycleView = ($(R.id.recycleView));
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettlementListAdapter();
        adapter.setEmptyView(R.layout.sxt_layout_empty_settlement);
        recycleView.setItemViewCacheSize(25);
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(adapter);
        // Load-more requests the page after cur without changing cur. A failed request therefore
        // leaves cur as it was, and the next load-more asks for the same page again.
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getListData(cur + 1);
            }
        });
        // Deleting a row goes through delete, which changes the local list only after the server
        // confirms.
        adapter.setOnAdapterListener(new SettlementListAdapter.OnAdapterListener() {
            @Override
            public void onDelete(int position, SettlementResponse bean) {
                delete(position, bean);
            }
        });
    }

    /**
     * Shows jh_quota after the settlement label, or "0.00" when the response is null or the field
     * is empty. Errors and failures are ignored and leave the label as it was.
     */
    public void getQuotas() {
        String url = String.format("%s?token=%s", SxtAPI.QUOTAS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<QuotasResponse>() {
            @Override
            public void onSuccess(QuotasResponse response) {
                if (response != null && !StringUtil.isEmpty(response.getJh_quota())) {
                    tv_settlement.setText(getResources().getString(R.string.sxt_settlement) + "：" + response.getJh_quota());
                } else {
                    tv_settlement.setText(getResources().getString(R.string.sxt_settlement) + "：" + "0.00");
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Fetches one page of 10 records for the current range, and index 1 means the list restarts.
     * For example, index 1 sends page=1 and replaces the adapter data, while index 3 sends page=3,
     * appends the rows and moves cur from 2 to 3. Both failure callbacks stop the indicator that
     * belongs to the request: the refresh header for page 1, the load-more footer otherwise.
     */
    private void getListData(final int index) {
        String url = String.format("%s?page=%s&pageSize=10&sTime=%s&eTime=%s&token=%s",
                SxtAPI.SETTLEMENTEXCHANGES, index, startTime, endtTime, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SettlementResponse>>() {
            @Override
            public void onError(int code, String msg) {
                loading(false);
                ToastUtil.getInstance().show(msg);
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
            public void onSuccess(List<SettlementResponse> response) {
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    adapter.setData(response);
                } else {
                    // A null or empty later page is not appended. Instead it goes to
                    // notifyLoadMoreCompleted(true), and cur keeps its value.
                    if (null != response && response.size() > 0) {
                        adapter.addData(response);
                        cur++;
                    } else {
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
                loading(false);
            }
        });
    }

    /**
     * Sends the record id to the delete endpoint with loading shown. The list on screen changes
     * only in onSuccess.
     */
    private void delete(final int position, SettlementResponse bean) {
        loading(true);
        HttpManager.post().url(SxtAPI.DELEXCHANGES)
                .addParams("id", bean.getId())
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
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
                    public void onSuccess(Object response) {
                        loading(false);
                        // The row is removed from the adapter's backing list by its list index,
                        // but the notified adapter position is one greater. For example, list
                        // index 0 is notified as position 1.
                        adapter.getmList().remove(position);
                        adapter.notifyItemRemoved(position + 1);
                        ToastUtil.getInstance().show(com.norvavel.sxyx.R.string.delete_success);
                    }
                });
    }

    /**
     * Shows a date-only picker: the type array enables year, month and day and hides hour, minute
     * and second. Selection starts at selectedCalendar, is limited to minCalendar through
     * maxCalendar, and the chosen Date goes to listener.
     */
    private void chooseData(final String title, Calendar minCalendar, Calendar maxCalendar, Calendar selectedCalendar, TimePickerView.OnTimeSelectListener listener) {
        TimePickerView pvTime = new TimePickerView.Builder(this, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(0xff1a1a1a)//标题文字颜色
                .setSubmitColor(0xff1a1a1a)//确定按钮文字颜色
                .setCancelColor(0xff1a1a1a)//取消按钮文字颜色
                .setTitleBgColor(0xfff0f0f0)//标题背景颜色
                .setBgColor(0xffffffff)//滚轮背景颜色
                .setDate(selectedCalendar)// 如果不设置的话，默认是系统时间
                .setRangDate(minCalendar, maxCalendar)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    @Override
    public void finish() {
        // Plays the close animation that pairs with the open animation used in start.
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }
}
