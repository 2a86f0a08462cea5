/*
 * Shows a purchase statistics screen as a four-row list: an empty spacer row, a grid of today's
 * new-record counts fetched from the server, a query form, and a list of past queries restored
 * from preferences. Each row's content is kept in one slot of the outer adapter's data array, and
 * updates reach a row as payloads through setData or notifyItemChanged. Pulling down re-fetches
 * today's counts, but only while the spacer row is attached. Submitting the form pushes its
 * QueryParam onto the history and opens the query screen. Tapping a history entry copies it back
 * into the form, and on destroy a changed history is serialized with Gson and saved in the
 * background under the "history" key.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.statistics.CustomerStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.GoodsStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.OrderStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.PlanOrderStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.PurchaseStatisticsQueryActivity;
import com.norvavel.sxyx.activity.statistics.ShopStatisticsActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ChooseDepartmentPersonResponse.DepartmentPersonInfo;
import com.norvavel.sxyx.bean.PurchaseStatisticsTodayResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.ExecutorHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MyPurchaseStatisticsFragment extends BaseFragment {

    /**
     * The fragment gets an empty argument bundle, so getArguments() is non-null for instances made
     * here.
     */
    public static MyPurchaseStatisticsFragment newInstance() {
        MyPurchaseStatisticsFragment fragment = new MyPurchaseStatisticsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Refreshing is ended through this field in every callback of getTodayData.
     */
    private FixPtrFrameLayout ptrFrameLayout;
    private PurchaseStatisticsHomeAdapter adapter;
    /**
     * The order of the labels gives the picker indices, so options1 from the type picker indexes
     * straight into this list.
     */
    private List<String> type_list;
    /**
     * Maps a type label to the type key stored in QueryParam.type. The first label, 全部新增, has no
     * key, so choosing it gives a null type and type_name 全部新增.
     */
    private Map<String, String> type_map;

    @Override
    protected int getLayout() {
        return R.layout.fragment_mypurchase_statistics;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = $(R.id.rv_statistics);

        //初始化下拉刷新控件
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xFF000000);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("EXAMPLE");
        // The header is both the header view and a UI handler, so it gets the pull-progress
        // callbacks that drive its drawing.
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can start only while the adapter reports the spacer row at position 0 as
                // attached, which means the list is scrolled to its top.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The spinner shown here is hidden again by whichever getTodayData callback runs.
                loading(true);
                getTodayData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before getHistory and getTodayData run, because both write into
        // it, and before any pull, because checkCanDoRefresh reads isTop from it.
        adapter = new PurchaseStatisticsHomeAdapter();
        recyclerView.setAdapter(adapter);

        // Six labels. Only the last five have entries in type_map.
        type_list = new ArrayList<>(6);
        type_list.add("全部新增");
        type_list.add("新增客户");
        type_list.add("新增商品");
        type_list.add("新增商铺");
        type_list.add("新增意向单");
        type_list.add("新增订购单");

        type_map = new HashMap<>(5);
        type_map.put("新增客户", "Customermodel");
        type_map.put("新增商品", "Product");
        type_map.put("新增商铺", "Suppliersadmin");
        type_map.put("新增意向单", "Planorder");
        type_map.put("新增订购单", "TempOrder");

        // History is read synchronously from preferences into slot 3. Today's counts arrive later
        // through the asynchronous request into slot 1.
        getHistory();
        getTodayData();
    }

    /**
     * Requests today's counts. Each of the three callbacks hides the spinner and completes the
     * pull header, so a failed request never leaves the refresh stuck.
     */
    private void getTodayData() {
        HttpManager.post().url(WebAPI.GETPURCHASETODAYDATA).execute(new HttpManager.ResponseCallback<PurchaseStatisticsTodayResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ptrFrameLayout.refreshComplete();
                // onFail shows a generic network-error toast, while onError shows the message text
                // it receives.
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String result) {
                loading(false);
                ptrFrameLayout.refreshComplete();
                ToastUtil.getInstance().show(result);
            }

            @Override
            public void onSuccess(PurchaseStatisticsTodayResponse body) {
                loading(false);
                // The response list goes to slot 1 and is also passed as the payload, so the today
                // row rebinds straight from it.
                adapter.setData(1, body.data);
                ptrFrameLayout.refreshComplete();
            }
        });
    }

    /**
     * Parses the stored JSON array, defaulting to "[]", into QueryParam objects one by one with
     * Gson and puts the list in slot 3. Any exception is only printed, and then slot 3 is never
     * set.
     */
    private void getHistory() {
        try {
            List<QueryParam> list = new ArrayList<>();
            Gson gson = new Gson();
            JSONArray array = new JSONArray(Preferences.getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.optJSONObject(i).toString(), QueryParam.class));
            }

            adapter.setData(3, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single-wheel options picker over the given list. The builder preselects index 1,
     * which for type_list is 新增客户. The listener receives the chosen index as options1.
     */
    private void select(List<?> list, OptionsPickerView.OnOptionsSelectListener listener) {
        OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(getContext(), listener)
                .setSubmitText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancle))
                .setTitleText(getString(R.string.please_select))
                .setTitleSize(20)//标题文字大小
                .setSubCalSize(18)//确定和取消文字大小
                .setContentTextSize(18)
                .setTitleColor(0xFF1A1A1A)//标题文字颜色
                .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                .setBgColor(0xFFFFFFFF)
                .setLabels("", "", "")
                .isCenterLabel(true)
                .setCyclic(false, false, false)
                .setSelectOptions(1, 1, 1)
                .setOutSideCancelable(true)
                .build();
        optionsPickerView.setPicker(list);
        optionsPickerView.show();
    }

    /**
     * True for null as well as for zero-length text, so unset TextView text and missing QueryParam
     * strings are handled alike.
     */
    private boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Fixed four-row adapter whose view type equals the position. Rows 1 to 3 each reuse a single
     * holder inflated once in onAttachedToRecyclerView, so their views and state live as long as
     * the attachment. data holds the latest value per slot: index 0 is unused, index 1 holds
     * today's list, index 2 holds a QueryParam picked from history and index 3 holds the history
     * list.
     */
    private class PurchaseStatisticsHomeAdapter extends RecyclerView.Adapter<VH> {

        private Object[] data = new Object[4];
        private TodayViewHolder vh_today;
        private QueryViewHolder vh_query;
        private HistoryViewHolder vh_history;
        private HistoryAdapter history_adapter;

        /**
         * Storing the value before notifying lets a later full bind, which reads data[pos], show
         * it even if this payload arrives before the row has been laid out.
         */
        private void setData(int pos, Object obj) {
            this.data[pos] = obj;
            notifyItemChanged(pos, obj);
        }

        @Override
        public int getItemCount() {
            // Always four rows, whether or not the slots hold data.
            return data.length;
        }

        /**
         * Set by attach and detach of the spacer holder only. It starts false, so pulling is
         * refused until the spacer has been attached once.
         */
        private boolean isTop;

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof VH.SpaceViewHolder)
                isTop = true;
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof VH.SpaceViewHolder)
                isTop = false;
        }

        /**
         * The three content holders are created here so that onCreateViewHolder can hand back the
         * same instance each time its row is needed.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            vh_today = new TodayViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_mypurchase_statistics_today, recyclerView, false));
            vh_query = new QueryViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_mypurchase_statistics_query, recyclerView, false));
            vh_history = new HistoryViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_mypurchase_statistics_bottom, recyclerView, false));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the spacer gets a new holder per call. Every view type from 3 up resolves to
            // the history holder.
            if (viewType == 0) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            }else if (viewType == 1) {
                return vh_today;
            } else if (viewType == 2) {
                return vh_query;
            } else {
                return vh_history;
            }
        }

        /**
         * Routes a payload by position. Position 1 rebinds today's grid. Position 2 loads a
         * history entry into the form through show. Position 3 replaces the history when given a
         * List, as from getHistory, or prepends one entry when given a QueryParam, as from check.
         * Only the first payload is read, a null first payload does nothing, and an empty payload
         * list falls back to the full bind.
         */
        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else if (payloads.get(0) != null) {
                try {
                    if (position == 1) {//今日新增
                        holder.bindData(payloads.get(0));
                    } else if (position == 2) {//查询条件
                        ((QueryViewHolder) holder).show((QueryParam) payloads.get(0));
                    } else if (position == 3) {//历史查询记录
                        if (payloads.get(0) instanceof List) {
                            holder.bindData(payloads.get(0));
                        } else {
                            ((HistoryViewHolder) holder).addData(payloads.get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has nothing to bind. A null slot 2 leaves the form with
            // its defaults, because QueryViewHolder.bindData ignores null.
            if (position > 0) {
                try {
                    holder.bindData(data[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // each position has its own view type
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Query form row. The Date objects in the tags of tv_start and tv_end are the real range;
         * the text shows them as yyyy.MM.dd. Both the query and every day count are built from the
         * tags.
         */
        private class QueryViewHolder extends VH implements View.OnClickListener {

            TextView tv_start = $(R.id.tv_start);
            TextView tv_end = $(R.id.tv_end);
            TextView tv_day = $(R.id.tv_day);
            TextView tv_department = $(R.id.tv_department);
            DepartmentPersonInfo select_info;
            ChooseDepartmentPersonFragment chooseFragment;
            TextView tv_type = $(R.id.tv_type);

            private QueryViewHolder(View itemView) {
                super(itemView);
                tv_start.setOnClickListener(this);
                tv_end.setOnClickListener(this);
                $(R.id.layout_department).setOnClickListener(this);
                $(R.id.layout_type).setOnClickListener(this);
                $(R.id.btn_query).setOnClickListener(this);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Calendar instance = Calendar.getInstance();
                // Moves the start back six days so that the inclusive range up to today is seven
                // days, matching the 共7天 label. A day field below 1 is rolled into the previous
                // month by the lenient Calendar.
                instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) - 6);
                tv_start.setText(sdf.format(instance.getTime()));
                tv_end.setText(sdf.format(new Date()));
                tv_day.setText("共7天");
                // Both tags carry the current time of day, and the day-count arithmetic depends on
                // that time as well as on the date.
                tv_end.setTag(new Date());
                tv_start.setTag(instance.getTime());
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_query://查询
                        check();
                        break;
                    case R.id.tv_start://选择起始时间
                        // The picker opens on the current start tag. It stays at now if the tag is
                        // not a Date.
                        Calendar startm = Calendar.getInstance();
                        try {
                            startm.setTime((Date) tv_start.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Calendar minDate = Calendar.getInstance();
                        Calendar maxDate = Calendar.getInstance();
                        // Month 0 is January, so the earliest start allowed is the first day of
                        // 2015. The latest is the end tag, so the start cannot pass the end.
                        minDate.set(2015, 0, 1);
                        try {
                            maxDate.setTime((Date) tv_end.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        chooseData("选择起始时间", minDate, maxDate, startm, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {
                                try {
                                    tv_start.setTag(date);
                                    tv_start.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));
                                    long time = ((Date) tv_end.getTag()).getTime() - date.getTime();
                                    // Whole days are truncated and then one is added to count both
                                    // ends. For example, a gap of 6 days and 15 hours gives 6, and
                                    // then 7, so the label reads 共7天.
                                    int day = (int) (time / (1000 * 60 * 60 * 24)) + 1;
                                    tv_day.setText("共" + day + "天");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case R.id.tv_end://选择截至时间
                        Calendar endm = Calendar.getInstance();
                        try {
                            endm.setTime((Date) tv_end.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Calendar minD = Calendar.getInstance();
                        Calendar maxD = Calendar.getInstance();
                        // The first-of-2015 floor is overwritten by the start tag when that tag is
                        // a Date, so the end cannot come before the start. The latest end allowed
                        // is now.
                        minD.set(2015, 0, 1);
                        try {
                            minD.setTime((Date) tv_start.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        chooseData("选择终止时间", minD, maxD, endm, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {
                                try {
                                    tv_end.setTag(date);
                                    tv_end.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));
                                    long time = date.getTime() - ((Date) tv_start.getTag()).getTime();
                                    // Same inclusive count as for the start: a gap of exactly 0 ms
                                    // gives 共1天.
                                    int day = (int) (time / (1000 * 60 * 60 * 24)) + 1;
                                    tv_day.setText("共" + day + "天");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case R.id.layout_department://选择销售部门/人员
                        // One chooser fragment is kept and reused, and its listener is set again
                        // before each show.
                        if (chooseFragment == null)
                            chooseFragment = ChooseDepartmentPersonFragment.newInstance();
                        chooseFragment.setOnChooseListener(new ChooseDepartmentPersonFragment.OnChooseListener() {
                            @Override
                            public void onChoose(DepartmentPersonInfo info) {
                                select_info = info;
                                // An empty user id means a department was chosen, so its name is
                                // shown. Otherwise the person's real name is shown. The chosen
                                // info is kept for check.
                                if (info.u_id == null || info.u_id.length() == 0) {
                                    tv_department.setText(info.dept_name);
                                } else {
                                    tv_department.setText(info.u_truename);
                                }
                            }
                        });
                        chooseFragment.show(getChildFragmentManager(), "choose");
                        break;
                    case R.id.layout_type://选择新增类型
                        select(type_list, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                // Only the label is set here; check turns it into a type key
                                // through type_map.
                                tv_type.setText(type_list.get(options1));
                            }
                        });
                        break;
                }
            }

            /**
             * Called when a history entry is tapped. select_info is rebuilt with only the
             * department and user ids, so a query submitted next reuses them, while the visible
             * name comes from queryParam.name through bindData.
             */
            private void show(QueryParam queryParam) {
                try {
                    select_info = new DepartmentPersonInfo();
                    select_info.dept_id = queryParam.dept_id;
                    select_info.u_id = queryParam.u_id;
                    bindData(queryParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Builds a QueryParam from the form. start and end are the tags formatted as
             * yyyy-MM-dd, while starttime, endtime and day keep the displayed text for the history
             * list. With no department chosen, dept_id is "-1" and u_id stays null. The entry goes
             * to the history through a slot-3 payload and then opens the query screen; if either
             * tag is not a Date, formatting throws and neither happens.
             */
            private void check() {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    //保存历史查询记录
                    QueryParam queryParam = new QueryParam();
                    queryParam.start = sdf.format(tv_start.getTag());
                    queryParam.end = sdf.format(tv_end.getTag());
                    queryParam.starttime = tv_start.getText().toString();
                    queryParam.endtime = tv_end.getText().toString();
                    queryParam.day = tv_day.getText().toString();
                    queryParam.name = isEmpty(tv_department.getText()) ? "" : tv_department.getText().toString();
                    if (select_info != null) {
                        queryParam.dept_id = select_info.dept_id;
                        queryParam.u_id = select_info.u_id;
                    } else {
                        queryParam.dept_id = "-1";
                    }

                    if (!isEmpty(tv_type.getText())) {
                        queryParam.type = type_map.get(tv_type.getText().toString());
                        queryParam.type_name = tv_type.getText().toString();
                    }

                    // data[3] is not updated here. A later full bind still shows the entry,
                    // because HistoryAdapter shares the list from data[3] when that list was
                    // non-empty, and otherwise ignores the empty list and keeps its own.
                    notifyItemChanged(3, queryParam);
                    PurchaseStatisticsQueryActivity.start(getContext(), queryParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Date-only picker showing year, month and day. It opens on startDate and is limited
             * to minDate through maxDate.
             */
            private void chooseData(String title, Calendar minDate, Calendar maxDate, Calendar startDate, TimePickerView.OnTimeSelectListener listener) {
                TimePickerView pvTime = new TimePickerView.Builder(getContext(), listener)
                        .setType(new boolean[]{true, true, true, false, false, false})//分别对应年月日时分秒，默认全部显示
                        .setCancelText(getString(R.string.cancle))
                        .setSubmitText(getString(R.string.ok))
                        .setContentSize(18)
                        .setTitleSize(20)
                        .setTitleText(title)
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .setTitleColor(0xFF1A1A1A)//标题文字颜色
                        .setSubmitColor(0xFF1A1A1A)//确定按钮文字颜色
                        .setCancelColor(0xFF1A1A1A)//取消按钮文字颜色
                        .setTitleBgColor(0xFFF0F0F0)//标题背景颜色
                        .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                        .setDate(startDate)
                        .setRangDate(minDate, maxDate)//起始终止年月日设定
                        .setLabel("", "", "", "", "", "")
                        .isCenterLabel(true)
                        .build();
                pvTime.show();
            }

            /**
             * Restores the form from a saved QueryParam. Tags are parsed back from yyyy-MM-dd and
             * so sit at midnight. The stored day text is replaced by a fresh count: two midnights
             * six days apart give 6, plus 1, so 共7天.
             */
            @Override
            public void bindData(Object obj) {
                if (obj != null) {
                    try {
                        QueryParam queryParam = (QueryParam) obj;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                        tv_start.setText(queryParam.starttime);
                        tv_start.setTag(sdf.parse(queryParam.start));
                        tv_end.setText(queryParam.endtime);
                        tv_end.setTag(sdf.parse(queryParam.end));
                        tv_day.setText(queryParam.day);
                        tv_department.setText(queryParam.name);
                        tv_type.setText(queryParam.type_name);

                        long time = ((Date) tv_end.getTag()).getTime() - ((Date) tv_start.getTag()).getTime();
                        int day = (int) (time / (1000 * 60 * 60 * 24)) + 1;
                        tv_day.setText("共" + day + "天");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Today's counts in a three-column grid, refreshed from whatever list slot 1 delivers.
         */
        private class TodayViewHolder extends VH {

            private RecyclerView rv_today = $(R.id.rv_today);
            private TodayAdapter adapter;

            private TodayViewHolder(View itemView) {
                super(itemView);
                rv_today.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                adapter = new TodayAdapter();
                rv_today.setAdapter(adapter);
            }

            @Override
            public void bindData(Object obj) {
                adapter.setData((List) obj);
            }
        }

        /**
         * Besides showing the history, it copies its adapter into history_adapter so that
         * onDestroy can reach the list to save.
         */
        private class HistoryViewHolder extends VH {

            HistoryAdapter adapter;

            private HistoryViewHolder(View itemView) {
                super(itemView);
                RecyclerView rv_history = $(R.id.rv_history);
                rv_history.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                this.adapter = new HistoryAdapter(PurchaseStatisticsHomeAdapter.this);
                rv_history.setAdapter(adapter);
                history_adapter = this.adapter;
            }

            private void addData(Object obj) {
                adapter.addData(obj);
            }

            @Override
            public void bindData(Object obj) {
                adapter.setData((List) obj);
            }
        }

        /**
         * Grid of today's counts. The row count is fixed at 5, and cells past the end of the list,
         * or all cells when the list is null, stay unbound.
         */
        private class TodayAdapter extends RecyclerView.Adapter<VH> {

            private List list;
            private Map<String, String> map = new HashMap<>();

            TodayAdapter() {
                map.put("cus", "新增客户");
                map.put("pro", "新增商品");
                map.put("sup", "新增店铺");
                map.put("planorder", "新增意向单");
                map.put("order", "新增订购单");
            }

            private void setData(List list) {
                this.list = list;
                notifyDataSetChanged();
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypurchase_statistics_data, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                try {
                    if (list != null && list.size() > position) {
                        holder.bindData(list.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return 5;
            }

            private class ViewHolder extends VH implements View.OnClickListener {

                ImageView iv_icon;
                TextView tv_name;
                TextView tv_num;
                TextView tv_total_num;

                ViewHolder(View itemView) {
                    super(itemView);
                    iv_icon = $(R.id.iv_icon);
                    tv_name = $(R.id.tv_name);
                    tv_num = $(R.id.tv_num);
                    tv_total_num = $(R.id.tv_total_num);
                    itemView.setOnClickListener(this);
                }

                /**
                 * Opens a detail screen for a tapped cell. A cell with no bound info or a zero
                 * count does nothing. The range is today through tomorrow in yyyy-MM-dd, the
                 * department is "-1", and info.type chooses both the type key and the screen. An
                 * unmatched type opens nothing.
                 */
                @Override
                public void onClick(View v) {
                    try {
                        if (itemView.getTag() != null) {
                            PurchaseStatisticsTodayResponse.PurchaseStatisticsTodayInfo info = (PurchaseStatisticsTodayResponse.PurchaseStatisticsTodayInfo) itemView.getTag();
                            if (info.count <= 0) return;
                            QueryParam queryParam = new QueryParam();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar instance = Calendar.getInstance();
                            queryParam.start = sdf.format(instance.getTime());
                            // Adding one day goes past a month end through the lenient Calendar,
                            // so the last day of a month is followed by day 1 of the next.
                            instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) + 1);
                            queryParam.end = sdf.format(instance.getTime());
                            queryParam.dept_id = "-1";
                            switch (info.type) {
                                case "cus":
                                    queryParam.type = "Customermodel";
                                    CustomerStatisticsActivity.start(itemView.getContext(), queryParam);
                                    break;
                                case "pro":
                                    queryParam.type = "Product";
                                    GoodsStatisticsActivity.start(itemView.getContext(), queryParam);
                                    break;
                                case "sup":
                                    queryParam.type = "Suppliersadmin";
                                    ShopStatisticsActivity.start(itemView.getContext(), queryParam);
                                    break;
                                case "planorder":
                                    queryParam.type = "Planorder";
                                    PlanOrderStatisticsActivity.start(itemView.getContext(), queryParam);
                                    break;
                                case "order":
                                    queryParam.type = "Temporder";
                                    OrderStatisticsActivity.start(itemView.getContext(), queryParam);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void bindData(Object obj) {
                    PurchaseStatisticsTodayResponse.PurchaseStatisticsTodayInfo info = (PurchaseStatisticsTodayResponse.PurchaseStatisticsTodayInfo) obj;
                    // The tag keeps the info for onClick, which reads its count and type.
                    itemView.setTag(info);
                    tv_name.setText(info.name);
                    tv_num.setText(info.count + "");
                    tv_total_num.setText(info.totalcount + "");
                    ImageLoaderImpl.getInstance().display(info.icon, iv_icon);
                }
            }
        }

        /**
         * History of queries, newest first and capped at 20 entries. hasChanged is set only by
         * addData, so a history that was only loaded from preferences is not written back.
         */
        private class HistoryAdapter extends RecyclerView.Adapter<VH> {

            private List list = new ArrayList(20);
            private boolean hasChanged = false;

            private PurchaseStatisticsHomeAdapter parent;

            private HistoryAdapter(PurchaseStatisticsHomeAdapter parent) {
                this.parent = parent;
            }

            private void setData(List list) {
                if (list != null && list.size() > 0) {
                    // Replaces rather than appends, sharing the given list so later additions
                    // are kept in it. A null or empty list leaves the current entries as they are.
                    this.list = list;
                    notifyDataSetChanged();
                }
            }

            private void addData(Object obj) {
                if (obj != null) {
                    hasChanged = true;
                    // At 20 entries the oldest, at index 19, is dropped before the new one goes in
                    // at index 0, so the size stays 20.
                    if (list.size() == 20) {
                        list.remove(19);
                        list.add(0, obj);
                    } else {
                        list.add(0, obj);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypurchase_statistics_history, parent, false));
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                // Assumes setData has never installed a null list; setData accepts only non-empty
                // lists.
                holder.bindData(list.get(position));
            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }

            private class ViewHolder extends VH implements View.OnClickListener {

                TextView tv_time = $(R.id.tv_time);
                TextView tv_name = $(R.id.tv_name);
                TextView tv_operation = $(R.id.tv_operation);

                ViewHolder(View itemView) {
                    super(itemView);
                    itemView.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // Sends the tapped entry to slot 2, which stores it in data[2] and reloads the
                    // form through QueryViewHolder.show.
                    if (parent != null) {
                        parent.setData(2, itemView.getTag());
                    }
                }

                @Override
                public void bindData(Object obj) {
                    QueryParam queryParam = (QueryParam) obj;
                    // The tag holds the QueryParam that onClick sends back to the form.
                    itemView.setTag(queryParam);
                    String time = "";
                    // Shows start-end. With no end text only the start is shown, and with no start
                    // text the result is -end.
                    if (!isEmpty(queryParam.starttime))
                        time += queryParam.starttime;
                    if (!isEmpty(queryParam.endtime)) {
                        time += "-";
                        time += queryParam.endtime;
                    }
                    tv_time.setText(time);
                    tv_name.setText(queryParam.name);
                    // An empty type_name means no type was chosen, so the entry is labelled as all
                    // additions.
                    tv_operation.setText(isEmpty(queryParam.type_name) ? "全部新增" : queryParam.type_name);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Saves only when entries were added this session and the list is non-empty.
            if (adapter.history_adapter != null && adapter.history_adapter.hasChanged) {
                if (adapter.history_adapter.list != null && adapter.history_adapter.list.size() > 0) {
                    ArrayList<QueryParam> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Serializing happens on the calling thread, before the list can change.
                    // Passing the runtime class of an ArrayList writes a JSON array of the
                    // QueryParam objects, in the shape getHistory parses.
                    final String json = gson.toJson(adapter.history_adapter.list, list.getClass());

                    // Only the finished JSON string is handed to the executor, which writes it to
                    // preferences.
                    ExecutorHelper.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            Preferences.saveString("history", json);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Query conditions passed to the statistics screens as a Parcelable and stored in the history
     * through Gson. start and end hold yyyy-MM-dd strings; starttime, endtime and day hold the
     * text shown in the form.
     */
    public static class QueryParam implements Parcelable {

        public String dept_id;
        public String starttime;
        public String start;
        public String endtime;
        public String end;
        public String u_id;
        public String type;
        public String type_name;
        public String name;
        public String day;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written in a fixed order that the Parcel constructor reads back in
            // the same order. Adding or reordering a field needs the same change in both places.
            dest.writeString(this.dept_id);
            dest.writeString(this.starttime);
            dest.writeString(this.start);
            dest.writeString(this.endtime);
            dest.writeString(this.end);
            dest.writeString(this.u_id);
            dest.writeString(this.type);
            dest.writeString(this.type_name);
            dest.writeString(this.name);
            dest.writeString(this.day);
        }

        public QueryParam() {
        }

        QueryParam(Parcel in) {
            this.dept_id = in.readString();
            this.starttime = in.readString();
            this.start = in.readString();
            this.endtime = in.readString();
            this.end = in.readString();
            this.u_id = in.readString();
            this.type = in.readString();
            this.type_name = in.readString();
            this.name = in.readString();
            this.day = in.readString();
        }

        /**
         * Lets Parcel rebuild QueryParam objects and arrays of them from parcelled data.
         */
        public static final Creator<QueryParam> CREATOR = new Creator<QueryParam>() {
            @Override
            public QueryParam createFromParcel(Parcel source) {
                return new QueryParam(source);
            }

            @Override
            public QueryParam[] newArray(int size) {
                return new QueryParam[size];
            }
        };
    }
}
