/*
 * Shows the current year's business statistics of one type as a pull-to-refresh list of months,
 * and each month can expand in place to list its day entries. init sets up the refresh header and
 * the adapter, then makes the first request. getData posts the type and the current year; when the
 * reply is not empty, it hands a copy of the month list to the adapter. The adapter puts a spacer
 * row first, and whether that row is attached decides isTop, which in turn decides whether a pull
 * may start. Tapping a month row inserts or removes that month's day entries in the adapter's own
 * list.
 */
package com.norvavel.sxyx.activity.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BusinessStatisticsResponse;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BusinessYearStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private BusinessYearStatisticsAdapter adapter;
    private String type;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Holds the last non-empty month list from the server. The adapter works on a separate copy,
     * so expanding or collapsing months adds and removes entries in that copy and never in this
     * list.
     */
    private List<BusinessStatisticsResponse.BusinessMonthStatisticsInfo> allInfoList;

    /**
     * type is sent unchanged as the request parameter, and title is appended to the screen
     * heading.
     */
    public static void start(Context mContext, String type, String title) {
        Intent intent = new Intent(mContext, BusinessYearStatisticsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        final TextView tv_title = (TextView) $(R.id.tv_title);
        // The heading is the current calendar year, a fixed label, then the passed title. A
        // missing title adds nothing, so the text null never appears.
        tv_title.setText(Calendar.getInstance().get(Calendar.YEAR) + "年新增" + (title == null ? "" : title));
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = (RecyclerView) $(R.id.rv_statistics);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("DEMOAPP");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the spacer row at position 0 is on screen, so
                // pulling down in the middle of the list scrolls instead of refreshing.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh turns on the loading indicator itself; the first load from init calls
                // getData without doing so.
                loading(true);
                getData();
            }
        });
        recyclerView.setHasFixedSize(true);
        // View type 2 is the day row. Its recycled pool is raised to 36 views, so many day rows
        // removed by a collapse can be reused by the next expand instead of being inflated again.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 3 * 12);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusinessYearStatisticsAdapter();
        recyclerView.setAdapter(adapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void getData() {
        // Asks for statistics of this screen's type for the current calendar year. Every callback
        // turns off the loading indicator, and all three complete the pull-to-refresh unless
        // onSuccess throws first.
        HttpManager.post().url(WebAPI.BUSINESSSTATISTICS).addParams("type", type)
                .addParams("year", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)))
                .execute(new HttpManager.ResponseCallback<BusinessStatisticsResponse>() {

                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String err) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(err);
                    }

                    @Override
                    public void onSuccess(BusinessStatisticsResponse response) {
                        loading(false);
                        try {
                            // A missing or empty list keeps whatever the adapter already shows.
                            if (response.data != null && response.data.size() > 0) {
                                allInfoList = response.data;
                                // A new list is built because month taps insert and remove day
                                // entries in the adapter's list, which must not be allInfoList
                                // itself.
                                List data = new ArrayList();
                                data.addAll(allInfoList);
                                adapter.setData(data);
                            }
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });
    }

    /**
     * Adapter position 0 is a spacer. Every other position p shows list element p - 1, which is
     * either a month or, after an expand, one of its day entries.
     */
    private class BusinessYearStatisticsAdapter extends RecyclerView.Adapter<VH> {
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // While the spacer is attached, the top of the list is visible;
            // onViewDetachedFromWindow below clears the flag again when it scrolls away.
            if (holder instanceof SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof SpaceViewHolder) {
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            // Month entries get type 1. Anything else in the list, meaning the day entries
            // inserted on expand, gets type 2.
            if (list.get(position - 1) instanceof BusinessStatisticsResponse.BusinessMonthStatisticsInfo) {
                return 1;
            }
            return 2;
        }

        // True while the leading spacer item is attached, i.e. the list is scrolled to the top
        private boolean isTop;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SpaceViewHolder(new Space(parent.getContext()));
            }
            if (viewType == 1) {
                return new MonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_month, parent, false));
            }
            return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_day, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                // Only a bind without payloads goes on to the full bind. The open and close
                // payloads sent after an expand or collapse leave each row's views as they are.
                if (payloads == null || payloads.size() == 0) {
                    super.onBindViewHolder(holder, position, payloads);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has nothing to bind.
            if (position > 0) {
                try {
                    holder.bindData(list.get(position - 1));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Only the spacer while no data has arrived, so isTop can still become true and a
            // pull can retry the load.
            return list == null ? 1 : list.size() + 1;
        }

        private class SpaceViewHolder extends VH {

            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {

            }
        }

        private class MonthViewHolder extends VH implements View.OnClickListener {
            ImageView iv_state = (ImageView) $(R.id.iv_state);
            TextView tv_month = (TextView) $(R.id.tv_month);
            TextView tv_num = (TextView) $(R.id.tv_num);

            MonthViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Subtract one for the spacer to get this month's index in the list.
                    int index = getAdapterPosition() - 1;
                    BusinessStatisticsResponse.BusinessMonthStatisticsInfo info = (BusinessStatisticsResponse.BusinessMonthStatisticsInfo) list.get(index);
                    // A month with no day entries only flips its open state and arrow.
                    if (info.info != null && info.info.size() > 0) {
                        if (info.isOpen) {
                            // Collapse: remove the day entries that follow this month
                            for (int i = list.size() - 1; i >= 0; i--) {
                                // Walking from the end keeps lower indices stable while removing.
                                // The removed range, index + 1 through index + info.info.size(),
                                // holds the day entries that the expand placed right after this
                                // month. Example: a month at list index 2 with 3 days removes
                                // indices 5, 4 and 3.
                                if (i > index && i <= index + info.info.size()) {
                                    list.remove(i);
                                }
                            }
                            // Adapter position is list index plus one, so the first day row sits
                            // at index + 2. In the example above that is adapter positions 4 to 6.
                            adapter.notifyItemRangeRemoved(index + 2, info.info.size());
                            // Sent with a payload, so the payload overload of onBindViewHolder
                            // skips a full rebind of these rows.
                            adapter.notifyItemRangeChanged(1, adapter.list.size(), "close");
                        } else {
                            // Expand: insert the day entries right after this month
                            list.addAll(index + 1, info.info);
                            adapter.notifyItemRangeInserted(index + 2, info.info.size());
                            adapter.notifyItemRangeChanged(1, adapter.list.size(), "open");
                        }
                    }
                    // The flag is flipped after the list changes, so the branch above reads the
                    // old state. The arrow points down while open and up while closed.
                    info.isOpen = !info.isOpen;
                    iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void bindData(Object data) {
                BusinessStatisticsResponse.BusinessMonthStatisticsInfo info = (BusinessStatisticsResponse.BusinessMonthStatisticsInfo) data;
                tv_month.setText(info.sectionInfo.date);
                tv_num.setText(info.sectionInfo.count);
                // The arrow is set from isOpen, so a recycled row shows the state of the month it
                // now holds.
                iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
            }
        }

        private class DayViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = (ImageView) $(R.id.iv_image);
            TextView tv_name = (TextView) $(R.id.tv_name);
            TextView tv_num = (TextView) $(R.id.tv_num);

            DayViewHolder(View itemView) {
                super(itemView);
                // Only the avatar opens the preview; a tap elsewhere on the row does nothing.
                iv_image.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    ArrayList<String> urlList = new ArrayList<>();
                    // The URL comes from the tag set in bindData, so the preview shows the avatar
                    // of the entry currently bound to this row.
                    urlList.add((String) iv_image.getTag(R.id.image_key));
                    ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(urlList, 0);
                    fragment.show(getSupportFragmentManager(), "head");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void bindData(Object data) {
                BusinessStatisticsResponse.BusinessDayStatisticsInfo info = (BusinessStatisticsResponse.BusinessDayStatisticsInfo) data;
                // The URL is kept on the view so onClick can read it later without holding the
                // entry.
                iv_image.setTag(R.id.image_key, info.user_headPicture_url);
                tv_name.setText(info.user_name);
                tv_num.setText(info.count);
                ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_image);
            }
        }
    }
}
