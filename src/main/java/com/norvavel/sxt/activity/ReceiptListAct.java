/*
 * Paginated receipt history limited to a start and end date. init sets the range from
 * TimeUtil.getBeforDay(180) to now, builds the pull-to-refresh header and the load-more adapter,
 * then loads page 1. startTime, endtTime and cur are shared by every path. A refresh or a new date
 * sets cur to 1 and reloads page 1, which replaces the list. Load-more requests cur + 1 and
 * advances cur only when that page holds rows. Each date picker is bounded by the other date.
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
import com.norvavel.sxt.adapter.ReceiptListAdapter;
import com.norvavel.sxt.bean.ReceiptListResponse;
import com.norvavel.sxt.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.TimeUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReceiptListAct extends BaseActivity implements View.OnClickListener {
    private FixPtrFrameLayout ptrFrameLayout;
    private ReceiptListAdapter adapter;
    /**
     * Both strings go into the query as they are and are parsed back with TimeUtil.toDate to seed
     * the pickers; after a pick they hold yyyy-MM-dd.
     */
    private String startTime, endtTime;
    /**
     * Highest page loaded into the list so far; it is reset to 1 by refresh or a date change and
     * raised only by a non-empty later page.
     */
    private int cur = 1;
    private TextView tv_start_time, tv_end_time;

    public static void start(Activity context) {
        context.startActivity(new Intent(context, ReceiptListAct.class));
        // The open animation pairs with the close animation in finish().
        context.overridePendingTransition(R.anim.activity_open, 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_receipt_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt_detail));
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        tv_start_time = $(R.id.tv_start_time);
        tv_end_time = $(R.id.tv_end_time);
        endtTime = TimeUtil.getNowTime();
        startTime = TimeUtil.getBeforDay(180);
        tv_start_time.setText(startTime);
        tv_end_time.setText(endtTime);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_right).setOnClickListener(this);

        $(R.id.tv_start_time).setOnClickListener(this);
        $(R.id.tv_end_time).setOnClickListener(this);
        // initAdapter must run before the first load, because the response callbacks use
        // ptrFrameLayout and adapter.
        initAdapter();
        getListData(1);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {//返回按钮
            onBackPressed();
        } else if (id == R.id.tv_end_time) {//结束时间
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            Calendar selectedDate = Calendar.getInstance();
            // By call position, the picker range runs from the current start date to today
            // (selectedDate holds now), and the wheels open on the current end date.
            startDate.setTime(TimeUtil.toDate(startTime));
            endDate.setTime(TimeUtil.toDate(endtTime));
            selectedDate.setTime(Calendar.getInstance().getTime());
            chooseData(getResources().getString(R.string.sxt_choose_end_time), startDate, selectedDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    try {
                        endtTime = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
                        tv_end_time.setText(endtTime);
                        // Reloading page 1 makes onSuccess replace the list instead of appending
                        // to rows from the old range.
                        cur = 1;
                        getListData(cur);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (id == R.id.tv_start_time) {//开始时间
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            Calendar selected = Calendar.getInstance();
            // The range starts at 1 January 2015 (Calendar months count from 0) and ends at the
            // current end date; the wheels open on the current start date.
            start.set(2015, 0, 1);
            end.setTime(TimeUtil.toDate(endtTime));
            selected.setTime(TimeUtil.toDate(startTime));
            chooseData(getResources().getString(R.string.sxt_choose_start_time), start, end, selected, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    try {
                        startTime = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
                        tv_start_time.setText(startTime);
                        cur = 1;
                        getListData(cur);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initAdapter() {
        //刷新头
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setBackgroundColor(Color.WHITE);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is offered only while the adapter reports the list scrolled to the top,
                // so a pull-down mid-list scrolls instead.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // cur is set to 1 and that value is passed, so the reply replaces the list.
                getListData(cur = 1);
            }
        });
        RecyclerView recyclerView = $(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReceiptListAdapter();
        adapter.setEmptyView(R.layout.sxt_layout_empty_settlement);
        recyclerView.setItemViewCacheSize(25);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        //底部加载更多
        adapter.setOnLoadMoreListener(() -> getListData(cur + 1));
    }


    private void getListData(int index) {
        // pageSize 10 here must match what the paging expects: a later page is treated as the end
        // only when it comes back empty.
        String url = String.format("%s?page=%s&pageSize=10&sTime=%s&eTime=%s&token=%s",
                SxtAPI.POSTEXCHANGEAUDITS,
                index,
                startTime,
                endtTime,
                UserInfoCache.getInstance().getUserInfo().token
        );
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<ReceiptListResponse>>() {
            @Override
            public void onError(int code, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
                // Page 1 always comes from the first load, a refresh or a date change, so it ends
                // the pull indicator; any other page ends the load-more footer.
                if (index == 1)
                    ptrFrameLayout.refreshComplete();
                else adapter.notifyLoadMoreCompleted();
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (index == 1)
                    ptrFrameLayout.refreshComplete();
                else adapter.notifyLoadMoreCompleted();
            }

            @Override
            public void onSuccess(List<ReceiptListResponse> data) {
                // Page 1 replaces the data with whatever arrived, even null or empty. A later
                // non-empty page is appended and counted. An empty later page calls
                // notifyLoadMoreCompleted(true) and leaves cur unchanged.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    adapter.setData(data);
                } else if (data != null && data.size() > 0) {
                    adapter.addData(data);
                    cur++;
                } else adapter.notifyLoadMoreCompleted(true);
                loading(false);
            }
        });
    }


    // 弹出底部  时间选择
    private void chooseData(String title, Calendar start, Calendar end, Calendar selected, TimePickerView.OnTimeSelectListener listener) {
        TimePickerView pvTime = new TimePickerView.Builder(this, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancle))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(0xFF1A1A1A)//标题文字颜色
                .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                .setTitleBgColor(0xFFF0F0F0)//标题背景颜色 Night mode
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色 Night mode
                .setDate(selected)// 如果不设置的话，默认是系统时间
                .setRangDate(start, end)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//默认设置为年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvTime.show();
    }

    @Override
    public void finish() {
        super.finish();
        // The close animation pairs with the open animation in start().
        overridePendingTransition(0, R.anim.activity_close);
    }

    private void delete(int position, ReceiptListResponse data) {

    }
}
