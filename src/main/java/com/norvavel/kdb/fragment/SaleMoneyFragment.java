/*
 * Shows one month's sales money as a line chart, in a list of the response's items with label,
 * count and money, and in two summary fields for the highest amount and the month total.
 * onViewCreated binds the views, sets date to now and creates the shared formatter and calendar
 * that getData reuses. It then styles both axes and makes the first request. getData fills the
 * summary fields, sizes the axes to the item count and passes the same items list to setChart and
 * the adapter; any exception in that work blanks all of them. Choosing a month in the picker
 * updates date and the titles, then calls getData again.
 */
package com.norvavel.kdb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.OrderStatistics;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SaleMoneyFragment extends BaseFragment implements View.OnClickListener {
    private LineChart lineChart;
    private TextView tv_date, month_highest, month_highest_money, month_sum, month_sum_money;
    private TimePickerView pickerView;
    /**
     * Any day in the month being shown; getData uses only its year and month.
     */
    private Date date;
    /**
     * Shared with getData and reset from date on each call, so it must exist before the first
     * request.
     */
    private Calendar calendar;
    private SimpleDateFormat formater;
    private SaleMoneyAdapter adapter;

    public static SaleMoneyFragment newInstance() {
        Bundle bundle = new Bundle();
        SaleMoneyFragment fragment = new SaleMoneyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sale_money;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lineChart = $(R.id.lineChart);
        tv_date = $(R.id.tv_date);
        month_highest = $(R.id.month_highest);
        month_highest_money = $(R.id.month_highest_money);
        month_sum = $(R.id.month_sum);
        month_sum_money = $(R.id.month_sum_money);

        // Asks the parent views not to intercept touch events, so drags can reach the chart.
        lineChart.requestDisallowInterceptTouchEvent(true);
        tv_date.setOnClickListener(this);
        RecyclerView rv = $(R.id.rv_statistics);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SaleMoneyAdapter();
        rv.setAdapter(adapter);
        date = new Date();
        tv_date.setText(new SimpleDateFormat("yyyy-MM").format(date));
        month_highest.setText(new SimpleDateFormat("M月最高").format(date));
        // Only M is a pattern letter here; the other characters are copied as written.
        month_sum.setText(new SimpleDateFormat("M月总销售额").format(date));

        formater = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();

        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawGridBackground(true);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        // Dragging is on and scaling is off, so the chart can only be panned.
        lineChart.setScaleEnabled(false);
        lineChart.setDragDecelerationFrictionCoef(0.8f);
        // Overrides the true set above, so no grid background is drawn.
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.animateXY(1200, 1200, Easing.EasingOption.EaseInSine, Easing.EasingOption.EaseInSine);//折线图动画展示
        setXAxis();
        setYAxis();

        getData();
    }

    /**
     * Styles the bottom axis once; its labels and label count are set for each response in
     * getData.
     */
    private void setXAxis() {
        XAxis xAxis = lineChart.getXAxis();//这个Xaxis是折线图底部X轴的数据
        xAxis.setDrawLabels(true);//是否绘制值
        xAxis.setAxisLineColor(0xFF333333);
        xAxis.setAxisLineWidth(1f);//x轴的宽度
        xAxis.setTextSize(10f);
        xAxis.setTextColor(0xFF333333);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴值的位置
        xAxis.setAvoidFirstLastClipping(true);//防止第一个或最后一个值被剪裁
    }

    private void setYAxis() {
        YAxis rightAxis = lineChart.getAxisRight();//右侧y轴
        // Only the left axis is drawn.
        rightAxis.setEnabled(false);

        YAxis leftAxis = lineChart.getAxisLeft();//左侧y轴
        leftAxis.setDrawLabels(true);//绘制labels值
        leftAxis.setAxisLineColor(0xFF333333);
        leftAxis.setAxisLineWidth(1f);//y轴的宽度
        leftAxis.setDrawGridLines(false);//不绘制网格线
        leftAxis.setTextSize(10f);
        leftAxis.setTextColor(0xFF333333);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_date) {
            chooseData();
        }
    }

    /**
     * Requests order statistics grouped by month, for the range from day 1 to the last day of
     * date's month, using the shared calendar and formater. onFail shows a network toast, while
     * onError only hides the loading indicator and keeps the previous chart and list.
     */
    private void getData() {
        loading(true);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);//当前月第一天
        String startDate = formater.format(calendar.getTime());
        calendar.add(Calendar.MONTH, 1);
        // Day 0 rolls back to the last day of the month before, so starting from the first of the
        // next month this lands on the last day of date's month, whether that month has 28, 29, 30
        // or 31 days.
        calendar.set(Calendar.DAY_OF_MONTH, 0);//当前月最后一天
        String endDate = formater.format(calendar.getTime());

        String url = String.format("%s?periodType=CUSTOM_MONTH&statisticsModel=BY_MONTH&startDate=%s&endDate=%s&token=%s", KdbAPI.STATISTICS_ORDERS, startDate, endDate, UserInfoCache.getInstance().getUserInfo().token);

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<OrderStatistics>() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onSuccess(OrderStatistics orderStatistics) {
                loading(false);
                // A null body leaves all views as they were.
                if (null != orderStatistics) {
                    try {
                        // The summary null check also guards the max_money_item read, and
                        // max_money_item is checked on its own, since it can be absent.
                        if (null != orderStatistics.summary) {
                            if (null != orderStatistics.max_money_item) {
                                month_highest_money.setText("¥" + orderStatistics.max_money_item.total_money_count);
                            } else {
                                month_highest_money.setText("");
                            }
                            month_sum_money.setText("¥" + orderStatistics.summary.total_money_count);
                        }
                        final List<OrderStatistics.OrderStatisticsInfo> list = orderStatistics.items;
                        if (null != list && list.size() > 0) {
                            //图表Y轴最大最小值赋值
                            YAxis yAxis = lineChart.getAxisLeft();
                            yAxis.setAxisMinimum(0);
                            // The axis runs from 0 to the month total parsed from its string; a
                            // missing summary or a total that isn't a number throws, and the catch
                            // below blanks the views.
                            yAxis.setAxisMaximum(Float.parseFloat(orderStatistics.summary.total_money_count));
                            yAxis.setValueFormatter(new IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    // Float concatenation shows 1500 as "¥1500.0".
                                    return "¥" + value;
                                }
                            });
                            // Forces exactly as many evenly spaced labels as there are items,
                            // running from the minimum to the maximum.
                            yAxis.setLabelCount(list.size(), true);
                            //图表X轴赋值
                            XAxis xAxis = lineChart.getXAxis();
                            xAxis.setLabelCount(list.size(), true);
                            xAxis.setValueFormatter(new IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    // Only positions that match an index set in setChart get a
                                    // label. Math.round and the cast agree when the fraction is
                                    // below one half: 2.0 shows item 2, 2.5 rounds to 3 but
                                    // truncates to 2 and shows nothing, and 1.4 still shows item
                                    // 1. Positions outside the list also show nothing.
                                    int index = Math.round(value);
                                    if (index < 0 || index >= list.size() || index != (int) value)
                                        return "";
                                    return list.get(index).label;
                                }
                            });
                        }
                        // Also called for a null or empty list, which leaves the chart with no
                        // points.
                        setChart(list);

                        adapter.setData(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        month_highest_money.setText("");
                        month_sum_money.setText("");
                        setChart(null);
                        adapter.setData(null);
                    }
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int status, String error_msg) {
                loading(false);
            }
        });
    }

    /**
     * Plots each item's money total at x equal to its index. After the first call the existing
     * data set is reused and only its values are replaced, so the styling below is applied once.
     */
    private void setChart(List<OrderStatistics.OrderStatisticsInfo> list) {
        //给Chart设置数据
        ArrayList<Entry> entries = new ArrayList<>();
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                // A total that isn't a number throws here, and getData's catch handles it.
                entries.add(new Entry(i, Float.parseFloat(list.get(i).total_money_count)));
            }
        }
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            lineDataSet.setValues(entries);
            // Both the data and the chart are notified so that the value ranges are computed
            // again.
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawIcons(false);
            set.setColors(new int[]{0xFF2C83F2});
            set.setCircleColor(0xFF2C83F2);
            set.setCircleHoleColor(0xFF2C83F2);
            set.setLineWidth(1f);
            set.setDrawCircleHole(false);
            set.setHighlightEnabled(false);//是否禁用指示线
            set.setDrawFilled(false);

            LineData data = new LineData(set);
            lineChart.setData(data);
            lineChart.invalidate();
        }
    }

    /**
     * Built once and kept, so the upper bound and initial month stay fixed at the time of the
     * first opening.
     */
    private void chooseData() {
        if (null == pickerView) {
            String cancel = getString(R.string.cancle);
            String ok = getString(R.string.ok);

            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // Calendar months are zero-based, so 0 here is January.
            startDate.set(2016, 0, 1);

            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    SaleMoneyFragment.this.date = date;
                    tv_date.setText(new SimpleDateFormat("yyyy-MM").format(date));
                    // The summary titles show the chosen month before the request returns.
                    month_highest.setText(new SimpleDateFormat("M月最高").format(SaleMoneyFragment.this.date));
                    month_sum.setText(new SimpleDateFormat("M月总销售额").format(SaleMoneyFragment.this.date));
                    getData();
                }
            };

            pickerView = new TimePickerView.Builder(getContext(), listener)
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setCancelText(cancel)
                    .setSubmitText(ok)
                    .setContentSize(18)
                    .setTitleSize(20)
                    .setTitleText(getString(com.norvavel.sxyx.R.string.please_select))
                    .setOutSideCancelable(true)
                    .setTitleColor(0xFF1A1A1A)
                    .setSubmitColor(0xFF1A1A1A)
                    .setCancelColor(0xFF1A1A1A)
                    .setTitleBgColor(0xFFF0F0F0)
                    .setBgColor(0xFFFFFFFF)
                    .setDate(endDate)
                    .setRangDate(startDate, endDate)
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true)
                    .build();

        }
        pickerView.show();
    }

    /**
     * Rows use the same item layout as the goods statistics and show each item's label, count and
     * money.
     */
    private class SaleMoneyAdapter extends RecyclerView.Adapter<VH> {

        private List<OrderStatistics.OrderStatisticsInfo> list;

        private void setData(List<OrderStatistics.OrderStatisticsInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_goods_statistics, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Any exception while binding a row is printed, and the row keeps its previous
            // content.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as after a failed parse, shows zero rows.
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {
            /**
             * Field initializers run after super(itemView) has completed, so these lookups happen
             * once the holder is built.
             */
            TextView tv1 = $(R.id.tv1);
            TextView tv2 = $(R.id.tv2);
            TextView tv3 = $(R.id.tv3);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                OrderStatistics.OrderStatisticsInfo info = (OrderStatistics.OrderStatisticsInfo) data;
                tv1.setText(info.label);
                tv2.setText(info.total_num_count);
                tv3.setText("¥" + info.total_money_count);
            }
        }
    }
}
