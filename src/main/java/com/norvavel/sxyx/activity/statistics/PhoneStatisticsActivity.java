/*
 * Shows a bar chart and a list of statistics for either active phone models or registration
 * regions, chosen by the int extra passed through start. init reads that mode once into the type
 * field, builds the three period tabs and the list adapter, and then loads the week period. Each
 * tab selection reruns syncData with a period code. syncData picks the endpoint from the mode and
 * appends the period as a query parameter. On success the same response list feeds both the chart,
 * capped at its first five entries, and the adapter.
 */
package com.norvavel.sxyx.activity.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.PhoneStatisticsAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.PhoneStatisticsResponse;
import com.norvavel.sxyx.bean.TabEntity;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.BarChartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 活跃手机型号统计
 * 注册地域
 */
public class PhoneStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private CommonTabLayout tablayout;
    private BarChart bar_chat;
    /**
     * Tab titles in display order; a title's index is the position that onTabSelect maps to a
     * period code.
     */
    private String[] mTitles = {"周", "月", "年"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private PhoneStatisticsAdapter adapter;

    public static final int TYPE_PHONE = 0;
    public static final int TYPE_ADDRESS = 1;
    /**
     * Display mode read from the launch intent in init. The title, endpoint and chart labels treat
     * any value other than TYPE_PHONE as the region mode.
     */
    private int type;

    /**
     * Callers pass TYPE_PHONE or TYPE_ADDRESS. The extra key "type" must match the key read in
     * init.
     */
    public static void start(Context context, int type) {
        Intent i = new Intent(context, PhoneStatisticsActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_phone_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra falls back to phone mode.
        type = getIntent().getIntExtra("type", TYPE_PHONE);
        String title = type == TYPE_PHONE ? "活跃手机型号" : "注册地域";
        ((TextView) $(R.id.tv_title)).setText(title);
        ((TextView) $(R.id.tv_type)).setText(title);

        $(R.id.iv_back).setOnClickListener(this);
        tablayout = $(R.id.tablayout);
        bar_chat = $(R.id.bar_chat);

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tablayout.setTabData(mTabEntities);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab position maps to the server period code: 0 gives 1 (week), 1 gives 3 (month)
                // and 2 gives 5 (year). Any other position does nothing.
                switch (position) {
                    case 0:
                        syncData(1);
                        break;
                    case 1:
                        syncData(3);
                        break;
                    case 2:
                        syncData(5);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The adapter must exist before the first request returns, because both branches of
        // onSuccess write to it.
        initAdapter();
        syncData(1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void initAdapter() {
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PhoneStatisticsAdapter(type);
        recyclerView.setAdapter(adapter);
    }

    /**
     * @param type 1 week;3 month;5 year
     */
    private void syncData(int type) {
        // For example, phone mode on the month tab requests GETMODELINFO + "?type=3". The
        // parameter named type shadows the mode field, so the mode is read through this.type.
        String url = (this.type == TYPE_PHONE ? WebAPI.GETMODELINFO : WebAPI.GETREGIONALINFO) + "?type=" + type;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<PhoneStatisticsResponse>>() {

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int errno, String errmsg) {
                loading(false);
                ToastUtil.getInstance().show(errmsg);
            }

            @Override
            public void onSuccess(List<PhoneStatisticsResponse> data) {
                loading(false);
                // An empty or null result clears the previous chart and list.
                if (data != null && data.size() > 0) {
                    showBarChartAlong(data);
                    adapter.setData(data);
                } else {
                    bar_chat.clear();
                    adapter.setData(new ArrayList<PhoneStatisticsResponse>());
                }
            }
        });
    }

    private void showBarChartAlong(List<PhoneStatisticsResponse> dataList) {
        BarChartManager barChartManager = new BarChartManager(bar_chat);
        List<BarEntry> yVals1 = new ArrayList<>();
        String[] labels = new String[dataList.size()];
        // Only the first five entries are charted. Entry i is placed at x = i + 1, while its label
        // is stored at index i.
        for (int i = 0; i < (dataList.size() > 5 ? 5 : dataList.size()); i++) {
            yVals1.add(new BarEntry(i + 1, dataList.get(i).getCount()));
            // Labels come from the model name in phone mode and from the region otherwise,
            // matching the endpoint chosen in syncData.
            labels[i] = type == TYPE_PHONE ? dataList.get(i).getModel() : dataList.get(i).getRegion();
        }

        // A new manager wraps the same chart view on every successful load, so each call redraws
        // the chart from the current list only.
        barChartManager.showBarChart(yVals1, labels, "", Color.parseColor("#6870EC"));
    }
}
