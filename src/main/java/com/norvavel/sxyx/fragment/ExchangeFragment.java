/*
 * Lists the user's exchange records between a start day and an end day, 50 per page, from the
 * PAYMENTLIST endpoint. The two date labels keep their chosen Date in their view tags. getData
 * converts those tags to Unix seconds, so they must be set before any request. Page 1 is requested
 * on view creation, on pull and on the search button, and it replaces the list. Load-more requests
 * cur + 1 and appends. The state argument selects the yw_state value sent, and tapping a row opens
 * its detail screen by the row id kept in the item tag.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.ExchangeDetailActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ExchangeResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One formatter shared by the date labels and the row dates; every use is on the main thread
     * through view callbacks.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    private View layout_empty;
    private int cur = 1;
    private ExchangeAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;
    private TextView tv_start, tv_end;

    /**
     * Copied from the arguments; 0 sends yw_state "1" and any other value sends "0".
     */
    private int state;

    public static ExchangeFragment newInstance(int state) {
        Bundle bundle = new Bundle();
        ExchangeFragment fragment = new ExchangeFragment();
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_exchange;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_start = $(R.id.tv_start);
        tv_end = $(R.id.tv_end);
        layout_empty = $(R.id.layout_empty);
        ptrFrameLayout = $(R.id.ptrFrameLayout);

        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(getContext());
        storeHouseHeader.setTextColor(0xff000000);
        storeHouseHeader.setBackgroundColor(0xffffffff);
        storeHouseHeader.setPadding(0, 20, 0, 20);
        storeHouseHeader.initWithString("ACMECO");

        ptrFrameLayout.setHeaderView(storeHouseHeader);
        ptrFrameLayout.addPtrUIHandler(storeHouseHeader);

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loading(true);
                cur = 1;
                getData(cur);
            }
        });

        RecyclerView rv_exchange = $(R.id.rv_exchange);
        rv_exchange.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ExchangeAdapter();
        rv_exchange.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // cur changes only when a later page succeeds, so a failed load-more asks again
                // for the same page number.
                getData(cur + 1);
            }
        });

        // The default range ends today and starts one year earlier on the same day of the month.
        // Subtracting 12 from MONTH rolls the year back because Calendar is lenient.
        Calendar end_cal = Calendar.getInstance();
        tv_end.setText(format.format(end_cal.getTime()));
        end_cal.set(Calendar.MONTH, end_cal.get(Calendar.MONTH) - 12);
        tv_start.setText(format.format(end_cal.getTime()));

        // The end tag is a fresh Date because end_cal has already been moved back a year; these
        // tags, not the label text, are what getData sends.
        tv_end.setTag(new Date());
        tv_start.setTag(end_cal.getTime());

        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        $(R.id.btn_search).setOnClickListener(this);

        // Read before the first getData below, because the request body depends on it.
        state = getArguments().getInt("state");

        loading(true);
        cur = 1;
        getData(cur);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_end:
                Calendar sd = Calendar.getInstance();
                Calendar ed = Calendar.getInstance();
                Calendar startDate = Calendar.getInstance();
                // Lower bound of the range for both pickers; each case then narrows it from the
                // current tags.
                sd.set(2018, 0, 1);

                Object startTag = tv_start.getTag();
                if (startTag != null) {
                    // For the end picker, the current start day is the earliest choice, now is the
                    // latest, and the current end day is preselected, so the end cannot come
                    // before the start.
                    sd.setTime((Date)startTag);
                }

                Object endTag = tv_end.getTag();
                if (endTag != null) {
                    startDate.setTime((Date)endTag);
                }

                chooseData(getString(R.string.sel_end_time), sd, ed, startDate, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_end.setTag(date);
                        tv_end.setText(format.format(date));
                    }
                });
                break;
            case R.id.tv_start:
                sd = Calendar.getInstance();
                ed = Calendar.getInstance();
                startDate = Calendar.getInstance();
                sd.set(2018, 0, 1);

                endTag = tv_end.getTag();
                if (endTag != null) {
                    // For the start picker, the current end day is the latest choice, so the start
                    // cannot come after the end.
                    ed.setTime((Date)endTag);
                }

                startTag = tv_start.getTag();
                if (startTag != null) {
                    startDate.setTime((Date)startTag);
                }

                chooseData(getString(R.string.sel_start_time), sd, ed, startDate, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        tv_start.setTag(date);
                        tv_start.setText(format.format(date));
                    }
                });
                break;

            case R.id.btn_search:
                // Clears the adapter's no-more-data state from an earlier search so load-more
                // works again for the new range.
                adapter.notifyLoadMoreCompleted(false);

                loading(true);
                cur = 1;
                getData(cur);
                break;
        }
    }

    private void chooseData(String title, Calendar sd, Calendar ed, Calendar startDate, TimePickerView.OnTimeSelectListener listener) {

        // The type flags show only year, month and day wheels. A chosen date therefore carries the
        // current clock time, and getData sends that time as is.
        new TimePickerView.Builder(getContext(), listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.cancle))
                .setSubmitText(getString(R.string.ok))
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText(title)
                .setOutSideCancelable(true)
                .setTitleColor(0xff1a1a1a)
                .setSubmitColor(0xff1a1a1a)
                .setCancelColor(0xff1a1a1a)
                .setTitleBgColor(0xfff0f0f0)
                .setBgColor(0xffffffff)
                .setDate(startDate)
                .setRangDate(sd, ed)
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true) //是否只显示中间的label
                .build()
                .show();
    }

    private void getData(final int page) {
        HttpManager.post().url(WebAPI.PAYMENTLIST)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .addParams("pageIndex", String.valueOf(page))
                .addParams("pageSize", "50")
                .addParams("stime", String.valueOf(((Date)tv_start.getTag()).getTime() / 1000))
                .addParams("etime", String.valueOf(((Date)tv_end.getTag()).getTime() / 1000))
                .addParams("yw_state",
                        state == 0 ? "1" : "0"
                )
                .exec(new HttpManager.ResponseCallbackWrapper<List<ExchangeResponse.ExchangeInfo>>() {
                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        // Server errors show their message; network failures show the generic
                        // network toast instead.
                        ToastUtil.getInstance().show(msg);
                        if (page == 1) {
                            // Only the spinner this page started is released; the rows shown stay
                            // as they were.
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (page == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(List<ExchangeResponse.ExchangeInfo> exchangeInfos) {
                        loading(false);
                        if (page == 1) {
                            // The empty view follows the first page only; appending an empty later
                            // page never shows it.
                            if (exchangeInfos == null || exchangeInfos.size() == 0) {
                                layout_empty.setVisibility(View.VISIBLE);
                            } else {
                                layout_empty.setVisibility(View.GONE);
                            }
                            adapter.setData(exchangeInfos);
                            ptrFrameLayout.refreshComplete();
                            // Clears any loading or no-more state left on the footer, since the
                            // new first page begins a fresh sequence.
                            adapter.notifyLoadMoreCompleted();
                        } else {
                            // Recording the page that just succeeded keeps the next load-more one
                            // page further. For example, a successful page 3 sets cur to 3 and the
                            // next request is page 4.
                            cur = page;
                            adapter.addData(exchangeInfos);
                        }
                    }
                });
    }

    /**
     * Keeps the raw rows in list. Each row is an ExchangeInfo, and the bindData cast relies on
     * that.
     */
    private class ExchangeAdapter extends BaseLoadMoreAdapter<VH> {

        private List list;

        /**
         * Maps the mtype code to the symbol printed before the amount; codes "1" and "5" both map
         * to the same symbol.
         */
        private Map<String, String> map = new HashMap<>(5);

        {
            map.put("1", "¥");
            map.put("2", "$");
            map.put("3", "HK$");
            map.put("4", "€");
            map.put("5", "¥");
        }

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addData(List list) {
            // An empty or null page marks the end of the data; otherwise the rows are appended and
            // the footer is released for further loads.
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
                return;
            }
            int temp = this.list.size();
            this.list.addAll(list);
            notifyItemRangeInserted(temp + 1, list.size());
            notifyLoadMoreCompleted(false);
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_exchange, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // A row that fails to bind is logged and left as it was, instead of ending the app.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView
                    tv_first = $(R.id.tv_first),
                    tv_second = $(R.id.tv_second),
                    tv_third = $(R.id.tv_third);

            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tag was set to the record id in bindData, so the view that was tapped opens
                // the detail for the row it currently shows.
                ExchangeDetailActivity.start(itemView.getContext(), (String) itemView.getTag());
            }

            @Override
            public void bindData(Object data) {
                ExchangeResponse.ExchangeInfo exchangeInfo = (ExchangeResponse.ExchangeInfo) data;
                itemView.setTag(exchangeInfo.id);
                tv_first.setText(exchangeInfo.yw_number);
                tv_second.setText(map.get(exchangeInfo.mtype) + exchangeInfo.money);
                // launch is in seconds; multiplying by 1000L makes it milliseconds in long
                // arithmetic before formatting.
                tv_third.setText(format.format(exchangeInfo.launch * 1000L));
            }
        }
    }
}
