/*
 * Fetches statistics for the type from the launching intent and the device's current year and
 * month, and shows them in a pull-to-refresh list. init sets the heading and wires the refresh
 * header and the RecyclerView, then loads once, and each pull loads again. The adapter keeps one
 * mixed list: month section objects get a section row, any other object gets a picture, name and
 * count row, and a spacer at adapter position 0 decides whether a pull may start. Tapping a
 * section row inserts its entries right after it or removes them, changing that shared list in
 * place and flipping the section's isOpen flag.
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

public class BusinessMonthStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent unchanged as the type request parameter on every fetch.
     */
    private String type;
    private FixPtrFrameLayout ptrFrameLayout;
    private BusinessMonthStatisticsAdapter adapter;

    public static void start(Context context, String type, String title) {
        Intent starter = new Intent(context, BusinessMonthStatisticsActivity.class);
        starter.putExtra("type", type);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);

        type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        ((TextView) $(R.id.tv_title)).setText((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月新增" + (title == null ? "" : title));
        $(R.id.iv_back).setOnClickListener(this);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = $(R.id.rv_statistics);

        StoreHouseHeader header = new StoreHouseHeader(BusinessMonthStatisticsActivity.this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // isTop is true only while the spacer row is on screen, so a pull starts a refresh
                // only from the top of the list.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        // View type 2 is the picture row. Up to 36 of them can wait in the pool, so rows removed
        // when a section collapses can be reused.
        rv_statistics.getRecycledViewPool().setMaxRecycledViews(2, 36);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusinessMonthStatisticsAdapter();
        rv_statistics.setAdapter(adapter);
        getData();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void getData() {
        // Only the year and month are sent, read from the device clock at call time, with the
        // month counted from 1 to 12.
        HttpManager.
                post().
                url(WebAPI.BUSINESSSTATISTICS).
                addParams("type", type).
                addParams("year", Integer.toString(Calendar.getInstance().get(Calendar.YEAR))).
                addParams("month", Integer.toString(Calendar.getInstance().get(Calendar.MONTH) + 1)).
                execute(new HttpManager.ResponseCallback<BusinessStatisticsResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String e) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(e);
                    }

                    @Override
                    public void onSuccess(BusinessStatisticsResponse response) {
                        loading(false);
                        try {
                            // A null data field keeps the current rows, including any expanded
                            // sections, and only ends the refresh.
                            if (response.data != null) {
                                adapter.setData(response.data);
                            }
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class BusinessMonthStatisticsAdapter extends RecyclerView.Adapter<VH> {
        private List list;
        private boolean isTop;

        /**
         * Section clicks later call remove and addAll on this same object, so expanding and
         * collapsing work only if the response list supports those calls.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // Only the spacer changes isTop.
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
            // list is non-null here: with a null list getItemCount returns 1, so only position 0
            // is ever asked about.
            Object o = list.get(position - 1);
            // Section objects get type 1. Any other object gets type 2 and is cast in
            // DayViewHolder.bindData.
            if (o instanceof BusinessStatisticsResponse.BusinessMonthStatisticsInfo) {
                return 1;
            }
            return 2;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                Space space = new Space(parent.getContext());
                return new SpaceViewHolder(space);
            }
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_month, parent, false);
                return new MonthViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_day, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                // A bind that carries payloads, such as the open and close notifications from
                // MonthViewHolder.onClick, is skipped, so those rows keep their current views.
                // Only a full bind reaches bindData.
                if (payloads == null || payloads.size() == 0) {
                    super.onBindViewHolder(holder, position, payloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // Position 0 is the spacer and binds nothing; every other position binds list item
                // position - 1.
                if (position > 0) {
                    holder.bindData(list.get(position - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One row more than list, for the spacer; a null list shows the spacer alone.
            return list == null ? 1 : list.size() + 1;
        }

        private class SpaceViewHolder extends VH {
            SpaceViewHolder(View view) {
                super(view);
            }

            @Override
            public void bindData(Object bean) {
            }
        }

        private class MonthViewHolder extends VH implements View.OnClickListener {
            ImageView iv_state;
            TextView tv_month, tv_num;

            MonthViewHolder(View view) {
                super(view);
                iv_state = $(R.id.iv_state);
                tv_month = $(R.id.tv_month);
                tv_num = $(R.id.tv_num);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Adapter positions are list indices shifted by one for the spacer, so
                    // subtracting 1 gives the section's index in list.
                    int position = getAdapterPosition() - 1;
                    BusinessStatisticsResponse.BusinessMonthStatisticsInfo info =
                            (BusinessStatisticsResponse.BusinessMonthStatisticsInfo) list.get(position);

                    // A section with no entries only has its flag and arrow flipped below.
                    if (info.info != null && info.info.size() > 0) {
                        if (info.isOpen) {
                            // Walking backwards keeps each remaining index valid as items are
                            // removed. The loop deletes list indices position + 1 through position
                            // + info.info.size(), which is the block that expanding inserted. For
                            // a section at index 2 with 3 entries, it removes indices 5, 4 and 3.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (i > position && i <= position + info.info.size()) {
                                    list.remove(i);
                                }
                            }
                            // The removed block starts one past the section in list terms, which
                            // is position + 2 once the spacer is counted. In the example above
                            // these are adapter positions 4 to 6.
                            notifyItemRangeRemoved(position + 2, info.info.size());
                            // This notification covers every row after the spacer, but because it
                            // carries a payload, onBindViewHolder leaves their content unchanged.
                            notifyItemRangeChanged(1, list.size(), "close");

                        } else {
                            // The entries go in right after the section. For a section at index 2
                            // with 3 entries, they fill indices 3 to 5, which are adapter
                            // positions 4 to 6.
                            list.addAll(position + 1, info.info);
                            notifyItemRangeInserted(position + 2, info.info.size());
                            notifyItemRangeChanged(1, list.size(), "open");
                        }
                    }
                    // isOpen is stored on the response object itself, so it survives view
                    // recycling and bindData reads it back whenever this row is bound again.
                    info.isOpen = !info.isOpen;
                    // The arrow is set here directly because the payload notification above does
                    // not rebind this row; iv_down marks an open section.
                    iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object bean) {
                BusinessStatisticsResponse.BusinessMonthStatisticsInfo info =
                        (BusinessStatisticsResponse.BusinessMonthStatisticsInfo) bean;
                tv_month.setText(info.sectionInfo.date);
                tv_num.setText(info.sectionInfo.count);
                // The arrow is taken from isOpen, so a recycled holder shows the correct state for
                // the section it now displays.
                iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
            }
        }

        /**
         * Shows every entry that is not a section, both top-level entries and those inserted by
         * expanding a section; tapping the picture previews its URL.
         */
        private class DayViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image;
            TextView tv_name, tv_num;

            DayViewHolder(View view) {
                super(view);
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                tv_num = $(R.id.tv_num);
                iv_image.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    ArrayList<String> images = new ArrayList<>();
                    // The URL comes from the tag written in bindData, so the preview always
                    // matches the row this holder last bound.
                    images.add((String) iv_image.getTag(R.id.image_key));
                    ImagePreviewFragment imagePreviewFragment = ImagePreviewFragment.newInstance(images, 0);
                    imagePreviewFragment.show(getSupportFragmentManager(), "head");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object bean) {
                BusinessStatisticsResponse.BusinessDayStatisticsInfo info =
                        (BusinessStatisticsResponse.BusinessDayStatisticsInfo) bean;
                // The tag is stored before the image loads, so onClick needs no lookup in list,
                // whose indices shift as sections open and close.
                iv_image.setTag(R.id.image_key, info.user_headPicture_url);
                tv_name.setText(info.user_name);
                tv_num.setText(info.count);
                ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_image);
            }
        }
    }
}
