/*
 * Shows one month's sales per product in three places: a pie chart of each product's share, two
 * summary fields naming the best seller and its quantity, and a list of each product's quantity
 * and money total. The month comes from date, which starts as now and is later replaced by the
 * month chosen in the picker. getData turns it into a range from the first to the last day of that
 * month and requests the goods statistics. On success it feeds the same items list to the chart,
 * the summary fields and the adapter. onViewCreated must run before getData because it binds the
 * views and sets date, and the fragment fetches again when it becomes visible while holding no
 * items.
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

public class SaleGoodsFragment extends BaseFragment implements View.OnClickListener {
    private PieChart pie_chart;
    /**
     * Items from the last successful response; null until one arrives, and checked by
     * onVisibleChange to decide whether to fetch again.
     */
    private List<GoodsStatistics.GoodsStatisticsInfo> goodsStatisticsInfo_list;
    private SaleGoodsAdapter adapter;
    private TextView tv_date, tv_left, tv_left_value, tv_right, tv_right_value;
    private TimePickerView pickerView;
    /**
     * Any day in the month being shown; getData uses only its year and month.
     */
    private Date date;

    /**
     * The bundle carries no values.
     */
    public static SaleGoodsFragment newInstance() {
        Bundle bundle = new Bundle();
        SaleGoodsFragment fragment = new SaleGoodsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sale_goods;
    }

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

        RecyclerView rv = $(R.id.rv_statistics);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SaleGoodsAdapter();
        rv.setAdapter(adapter);
        // Starts on the current month; the picker listener replaces it later.
        date = new Date();
        tv_date.setText(new SimpleDateFormat("yyyy-MM").format(date));
        // Characters that are not ASCII letters are copied as written by SimpleDateFormat, so only
        // M is replaced, by the month number without a leading zero.
        tv_left.setText(new SimpleDateFormat("M月最高销量").format(date));
        tv_right.setText(new SimpleDateFormat("M月销量最高产品").format(date));

        pie_chart.setUsePercentValues(true);//显示为百分比
        pie_chart.getDescription().setEnabled(false);
        pie_chart.setBackgroundColor(Color.WHITE);
        pie_chart.setDragDecelerationFrictionCoef(0.75f);
        pie_chart.setRotationAngle(0);
        // Touch, rotation and tap highlighting are all off, so the chart only displays data.
        pie_chart.setTouchEnabled(false);
        pie_chart.setRotationEnabled(false);
        pie_chart.setHighlightPerTapEnabled(false);
        // The animation is started once here during setup; later responses redraw through
        // invalidate without animating again.
        pie_chart.animateY(2000, Easing.EasingOption.EaseInOutQuad);
        pie_chart.setDrawEntryLabels(true);
        pie_chart.setEntryLabelColor(Color.WHITE);
        pie_chart.setEntryLabelTextSize(10f);
        pie_chart.setDrawHoleEnabled(false);

        // The first request goes out for the current month as soon as the views are bound.
        getData();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Fetches only when the fragment is shown and holds no items, for example after a failed
        // or empty response, so a filled list is not reloaded on every visit.
        if (isVisible && (goodsStatisticsInfo_list == null || goodsStatisticsInfo_list.size() == 0))
            getData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_date) {
            chooseData();
        }
    }

    /**
     * Requests goods statistics for the month in date and redraws everything from the response.
     * Each of the three callbacks turns the loading indicator off. onFail also shows a network
     * toast, while onError leaves the earlier chart and list in place.
     */
    private void getData() {
        loading(true);
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);//当前月第一天
        String startDate = formater.format(calendar.getTime());
        calendar.add(Calendar.MONTH, 1);
        // Day 0 is read leniently as the day before day 1: for a date in March, the line above
        // moves to April 1 and this line rolls back to March 31, so month length and leap years
        // come out right.
        calendar.set(Calendar.DAY_OF_MONTH, 0);//当前月最后一天
        String endDate = formater.format(calendar.getTime());
        // The token is read from the user cache on each call, and both dates go into the query in
        // yyyy-MM-dd form.
        String url = String.format("%s?periodType=CUSTOM_MONTH&startDate=%s&endDate=%s&token=%s", KdbAPI.STATISTICS_GOODS, startDate, endDate, UserInfoCache.getInstance().getUserInfo().token);

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<GoodsStatistics>() {
            @Override
            public void onSuccess(GoodsStatistics goodsStatistics) {
                loading(false);
                // A null body leaves the chart, the summary fields and the list as they were.
                if (null != goodsStatistics) {
                    goodsStatisticsInfo_list = goodsStatistics.items;//饼图数据源
                    // Both summary fields are blanked before the scan, so values from an earlier
                    // month do not remain when no item qualifies.
                    tv_left_value.setText("");
                    tv_right_value.setText("");
                    if (null != goodsStatisticsInfo_list && goodsStatisticsInfo_list.size() > 0) {
                        ArrayList<PieEntry> entries = new ArrayList<>();

                        GoodsStatistics.GoodsStatisticsInfo info = null;
                        int sellMax = 0;
                        for (GoodsStatistics.GoodsStatisticsInfo goodsStatisticsInfo : goodsStatisticsInfo_list) {
                            // Strict greater-than with sellMax starting at 0, so ties keep the
                            // first item and items with a count of 0 or less are never picked. For
                            // example, counts 5, 9, 9 select the second item with sellMax 9.
                            if (goodsStatisticsInfo.product_num_count > sellMax){
                                sellMax = goodsStatisticsInfo.product_num_count;
                                info = goodsStatisticsInfo;
                            }
                            // Each slice takes the server's percent as its value and the product
                            // name as its label. With percent values on, the chart shows each
                            // slice as its share of the sum of all values, so the shares total 100
                            // even if the percents don't.
                            entries.add(new PieEntry(goodsStatisticsInfo.percent, goodsStatisticsInfo.product_name));
                        }
                        // Without a winner the two summary fields stay blank.
                        if (null != info){
                            tv_left_value.setText(sellMax+"");
                            tv_right_value.setText(info.product_name);
                        }
                        // A null label gives the data set no legend name.
                        PieDataSet set = new PieDataSet(entries, null);
                        set.setSliceSpace(1f);
                        // Colors repeat in turn when there are more slices than template colors.
                        set.setColors(ColorTemplate.VORDIPLOM_COLORS);

                        PieData pieData = new PieData(set);
                        pieData.setDrawValues(true);//是否绘制显示数据
                        pieData.setValueTextColor(Color.WHITE);
                        pieData.setValueTextSize(10f);
                        pieData.setValueFormatter(new IValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                // Receives the percentage computed by the chart, so 12.5 becomes
                                // "12.50 %"; %% prints a literal percent sign.
                                return String.format("%.2f %%", value);
                            }
                        });
                        pie_chart.setData(pieData);
                        // Clears any highlight left over from earlier data before redrawing.
                        pie_chart.highlightValues(null);
                        pie_chart.invalidate();

                    } else {
                        // Removes the old data so no chart from an earlier month remains.
                        pie_chart.clear();
                    }
                    // The list is refreshed even when items is null or empty. In that case the pie
                    // chart is cleared and the list shows nothing.
                    adapter.setData(goodsStatisticsInfo_list);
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
     * Builds the year-and-month picker on first use and keeps it, so its upper bound and initial
     * selection stay fixed at the time it is first opened.
     */
    private void chooseData() {
        if (null == pickerView) {
            String cancel = getString(R.string.cancle);
            String ok = getString(R.string.ok);

            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // Calendar months are zero-based, so 0 here is January; hour and smaller fields keep
            // their current values.
            startDate.set(2016, 0, 1);

            TimePickerView.OnTimeSelectListener listener = new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // The parameter shadows the field, so the qualified name stores the picked
                    // month where the next getData reads it.
                    SaleGoodsFragment.this.date = date;
                    tv_date.setText(new SimpleDateFormat("yyyy-MM").format(date));
                    getData();
                }
            };

            // Only the year and month wheels are shown, and the empty labels leave no unit text
            // after the wheels.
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
     * Shows one row per product from the list given to setData, which is kept as the same
     * reference.
     */
    private class SaleGoodsAdapter extends RecyclerView.Adapter<VH> {

        private List<GoodsStatistics.GoodsStatisticsInfo> list;

        private void setData(List<GoodsStatistics.GoodsStatisticsInfo> list) {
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
            // A null list, as after a response without items, shows zero rows.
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
                GoodsStatistics.GoodsStatisticsInfo info = (GoodsStatistics.GoodsStatisticsInfo) data;
                tv1.setText(info.product_name);
                // Concatenating with an empty string makes setText receive text rather than an int
                // resource id.
                tv2.setText(info.product_num_count + "");
                tv3.setText("¥" + info.total_money_count);
            }
        }
    }

}
