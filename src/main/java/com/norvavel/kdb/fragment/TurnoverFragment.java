/*
 * Shows one month of per-customer sales statistics: a pie chart of each customer's share, a header
 * with the highest order count and that customer's name, and a list of every customer's orders and
 * money total. The selected month lives in the date field. onViewCreated sets it to the current
 * time and loads, the month picker replaces it and loads again, and onVisibleChange reloads only
 * when no rows are held yet. getData derives the month's first and last day from date, requests
 * the statistics, and on success feeds the same item list to both the chart and the
 * TurnoverAdapter.
 */
package com.norvavel.kdb.fragment;

import android.graphics.Color;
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsStatistics;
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

public class TurnoverFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static TurnoverFragment newInstance() {
        Bundle args = new Bundle();
        TurnoverFragment fragment = new TurnoverFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_turnover;
    }

    private PieChart pie_chart;
    private TurnoverAdapter adapter;
    private TimePickerView pickerView;
    private TextView tv_date;
    private TextView tv_left;
    private TextView tv_left_value;
    private TextView tv_right;
    private TextView tv_right_value;
    /**
     * Any instant inside the month to show; only its year and month matter, since getData and the
     * labels reduce it to month bounds and month text.
     */
    private Date date;
    /**
     * Items of the last successful response, or null before one arrives; a null or empty value
     * makes onVisibleChange fetch again.
     */
    private List<GoodsStatistics.GoodsStatisticsInfo> goodsStatisticsInfo_list;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pie_chart = $(R.id.pie_chart);
        tv_date = $(R.id.tv_date);
        tv_left = $(R.id.tv_left);
        tv_left_value = $(R.id.tv_left_value);
        tv_right = $(R.id.tv_right);
        tv_right_value = $(R.id.tv_right_value);
        tv_date.setOnClickListener(this);

        RecyclerView mRecyclerView = $(R.id.rv_statistics);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TurnoverAdapter();
        mRecyclerView.setAdapter(adapter);
        //默认时间
        date = new Date();
        // Only yyyy, MM and M are pattern letters in these formats and the Chinese text is copied
        // literally, so in March the left label reads "3月最高销售".
        tv_date.setText(new SimpleDateFormat("yyyy-MM").format(date));
        tv_left.setText(new SimpleDateFormat("M月最高销售").format(date));
        tv_right.setText(new SimpleDateFormat("M月销售最高客户").format(date));
        pie_chart.setUsePercentValues(true);
        pie_chart.getDescription().setEnabled(false);
        pie_chart.setBackgroundColor(Color.WHITE);

        pie_chart.setDragDecelerationFrictionCoef(0.75f);


        //锁定，
        pie_chart.setRotationAngle(0);
        // Touch, rotation and tap highlighting are all off, so the chart is display-only and keeps
        // the fixed rotation angle of 0.
        pie_chart.setTouchEnabled(false);
        pie_chart.setRotationEnabled(false);
        pie_chart.setHighlightPerTapEnabled(false);
        // 设置饼图动画
        pie_chart.animateY(2000, Easing.EasingOption.EaseInOutQuad);
        pie_chart.setDrawEntryLabels(true);
        pie_chart.setEntryLabelColor(Color.WHITE);
        pie_chart.setEntryLabelTextSize(10f);

        //不绘制中间原
        pie_chart.setDrawHoleEnabled(false);

        // First load for the default month; picker selections call getData again later.
        getData();


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_date) {
            chooseData();
        }
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Reloads on becoming visible only when the last load gave no rows, for example after a
        // failed request, so a month already shown is not fetched twice.
        if (isVisible) {
            if (goodsStatisticsInfo_list == null || goodsStatisticsInfo_list.size() == 0) {
                getData();
            }
        }

    }

    /**
     * Requests the whole month containing date and applies the response to header, chart and list.
     * Every callback turns the loading state off, only onFail shows a toast, and onError leaves
     * the previous data on screen.
     */
    private void getData() {

        loading(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DATE is the same field as DAY_OF_MONTH, so this moves to the 1st. Adding a
        // month then lands on the next month's 1st, and day 0 rolls the lenient Calendar back to
        // the last day of the original month. Any day of a 30-day month gives start on the 1st and
        // end on the 30th, and February in a leap year ends on the 29th.
        calendar.set(Calendar.DATE, 1);
        String start = simpleDateFormat.format(calendar.getTime());
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        String end = simpleDateFormat.format(calendar.getTime());
        // The token is read from the cached user info at call time. The date strings need no
        // escaping because yyyy-MM-dd yields only digits and hyphens.
        String url = String.format("%s?periodType=%s&startDate=%s&endDate=%s&token=%s", KdbAPI.STATISTICS_CUSTOMERS, "CUSTOM_MONTH", start, end, UserInfoCache.getInstance().getUserInfo().token);

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<GoodsStatistics>() {


            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int errno, String errmsg) {
                loading(false);
            }

            @Override
            public void onSuccess(GoodsStatistics goodsStatistics) {
                loading(false);
                if (goodsStatistics != null) {
                    // The list is replaced even when items is null or empty; the chart and header
                    // are cleared in that case, while the adapter below shows
                    // no rows.
                    goodsStatisticsInfo_list = goodsStatistics.items;
                    if (goodsStatisticsInfo_list != null && goodsStatisticsInfo_list.size() > 0) {
                        int customer_order_count = 0;
                        GoodsStatistics.GoodsStatisticsInfo goodsStatisticsInfo_max = null;
                        ArrayList<PieEntry> yValues = new ArrayList<>();

                        //饼图数据
                        for (GoodsStatistics.GoodsStatisticsInfo goodsStatisticsInfo : goodsStatisticsInfo_list) {
                            // The strict comparison starting from 0 keeps the first customer on
                            // ties and ignores counts of 0 or less. Counts 3, 7, 7 pick the second
                            // item and show 7, while all zeros leave goodsStatisticsInfo_max null
                            // so the header keeps its previous text.
                            if (goodsStatisticsInfo.order_count > customer_order_count){
                                customer_order_count = goodsStatisticsInfo.order_count;
                                goodsStatisticsInfo_max = goodsStatisticsInfo;
                            }
                            // Each customer's percent becomes one slice value labelled with the
                            // customer name, in list order.
                            yValues.add(new PieEntry(goodsStatisticsInfo.percent, goodsStatisticsInfo.customer_name));
                        }
                        //顶部区的数据
                        if (goodsStatisticsInfo_max != null) {
                            tv_left_value.setText("" + customer_order_count);
                            tv_right_value.setText(goodsStatisticsInfo_max.customer_name);
                        }

                        PieDataSet dataSet = new PieDataSet(yValues, null);
                        dataSet.setSliceSpace(1f);//每条饼之间的间隔


                        // The template's colors are cycled when there are more slices than colors.
                        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);

                        PieData pieData = new PieData(dataSet);
                        pieData.setDrawValues(true);
                        pieData.setValueTextColor(Color.WHITE);
                        pieData.setValueTextSize(10f);
                        // With setUsePercentValues(true) the chart passes each slice's share of
                        // the summed values, not the raw percent field. Items with percent 20 and
                        // 30 are therefore drawn as "40.00 %" and "60.00 %", and %% prints the
                        // literal percent sign.
                        pieData.setValueFormatter(new IValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                return String.format("%.2f %%", value);
                            }
                        });

                        pie_chart.setData(pieData);
                        // Clears any highlight left from earlier data before invalidate redraws
                        // the chart.
                        pie_chart.highlightValues(null);
                        pie_chart.invalidate();
                    } else {
                        tv_left_value.setText("");
                        tv_right_value.setText("");
                        pie_chart.clear();
                    }

                    // The adapter receives the same list reference, including null, which it shows
                    // as zero rows.
                    adapter.setData(goodsStatisticsInfo_list);

                }
            }
        });
    }


    private void chooseData() {

        // The picker is built on the first call and reused on later ones.
        if (pickerView == null) {


            // Calendar months are zero-based, so the range starts on January 1st of 2016.
            // endCalendar is captured at first build, so the upper bound stays at that moment for
            // the picker's lifetime.
            final Calendar startCalendar = Calendar.getInstance();
            final Calendar endCalendar = Calendar.getInstance();
            startCalendar.set(2016, 0, 1);
            // 时间选择器
            TimePickerView.OnTimeSelectListener onTimeSelectListener = new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date selectedDate, View v) {
                    // date must be replaced before getData runs, because getData reads this field
                    // to compute the month bounds; the three labels are refreshed to the new month
                    // first.
                    date = selectedDate;

                    tv_date.setText(new SimpleDateFormat("yyyy-MM").format(date));
                    tv_left.setText(new SimpleDateFormat("M月最高销售").format(date));
                    tv_right.setText(new SimpleDateFormat("M月销售最高客户").format(date));
                    getData();
                }

            };
            // The type flags enable only the year and month wheels, so just a month can be chosen,
            // and the empty labels drop unit text beside the wheels.
            pickerView = new TimePickerView.Builder(getContext(), onTimeSelectListener)
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setCancelText(getString(R.string.cancle))
                    .setSubmitText(getString(R.string.ok))
                    .setContentSize(18)
                    .setTitleSize(20)
                    .setTitleText(getString(com.norvavel.sxyx.R.string.please_select))
                    .setOutSideCancelable(true)
                    .setTitleColor(0xFF1A1A1A)
                    .setSubmitColor(0xFF1A1A1A)
                    .setCancelColor(0xFF1A1A1A)
                    .setTitleBgColor(0xFFF0F0F0)
                    .setBgColor(Color.WHITE)
                    .setDate(endCalendar)
                    .setRangDate(startCalendar, endCalendar)
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(true)
                    .build();
        }
        pickerView.show();
    }


    /**
     * Shows one row per statistics item. The list is replaced wholesale through setData, and a
     * null list counts as empty.
     */
    private class TurnoverAdapter extends RecyclerView.Adapter<VH> {

        private List<GoodsStatistics.GoodsStatisticsInfo> list;

        private void setData(List<GoodsStatistics.GoodsStatisticsInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_goods_statistics, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // An exception while binding is caught and its stack trace printed, so one bad item
            // does not stop the other rows from binding.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {
            /**
             * Field initializers run after super(itemView) returns, so these $ calls execute only
             * once the superclass constructor has received itemView.
             */
            TextView tv1 = $(R.id.tv1);
            TextView tv2 = $(R.id.tv2);
            TextView tv3 = $(R.id.tv3);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                // Each row shows the customer name, the order count, and the total money prefixed
                // with ¥, each turned into text by string concatenation.
                GoodsStatistics.GoodsStatisticsInfo goodsStatisticsInfo = (GoodsStatistics.GoodsStatisticsInfo) data;
                tv1.setText(goodsStatisticsInfo.customer_name);
                tv2.setText("" + goodsStatisticsInfo.order_count);
                tv3.setText("¥" + goodsStatisticsInfo.total_money_count);

            }
        }
    }

}
