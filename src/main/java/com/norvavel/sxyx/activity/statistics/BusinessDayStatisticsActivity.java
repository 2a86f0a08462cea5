/*
 * Shows today's statistics for the type passed in the launching intent, as a pull-to-refresh list
 * of rows that each hold a picture, a name and a count. start packs the type and title into the
 * intent, and init reads them back. init then builds the refresh header and the RecyclerView and
 * fetches once, and each later pull fetches again through getData. The adapter puts an empty
 * spacer row at position 0, and whether that spacer is attached decides if a pull may begin. Every
 * other row binds one response entry, and tapping its picture opens a one-image preview.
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
import com.norvavel.sxyx.bean.BusinessDayStatisticsResponse;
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

public class BusinessDayStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent unchanged as the type request parameter on every fetch.
     */
    private String type;
    private FixPtrFrameLayout ptrFrameLayout;
    private BusinessDayStatisticsAdapter adapter;

    /**
     * init reads both extras back; a null title adds nothing to the heading.
     */
    public static void start(Context context, String type, String title) {
        Intent starter = new Intent(context, BusinessDayStatisticsActivity.class);
        starter.putExtra("type", type);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);

        type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        ((TextView) $(R.id.tv_title)).setText("今日新增" + (title == null ? "" : title));
        $(R.id.iv_back).setOnClickListener(this);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = $(R.id.rv_statistics);

        // The header is registered both as the header view and as a UI handler, so it receives
        // pull progress and can animate while the user drags.
        StoreHouseHeader header = new StoreHouseHeader(BusinessDayStatisticsActivity.this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The spacer row is there even before data arrives, so a failed first load can
                // be retried.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull reissues the same request, and the result replaces the whole list
                // rather than appending to it.
                loading(true);
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        rv_statistics.getRecycledViewPool().setMaxRecycledViews(2, 36);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusinessDayStatisticsAdapter();
        rv_statistics.setAdapter(adapter);
        // The first fetch runs without calling loading(true); the callbacks still call
        // loading(false) when it finishes.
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

    /**
     * Sends the type with the device's current year, month and day. Calendar.MONTH counts from
     * zero, so the +1 sends 1 to 12, and March goes out as 3.
     */
    private void getData() {
        HttpManager.
                post().
                url(WebAPI.BUSINESSSTATISTICS).
                addParams("type", type).
                addParams("year", Integer.toString(Calendar.getInstance().get(Calendar.YEAR))).
                addParams("month", Integer.toString(Calendar.getInstance().get(Calendar.MONTH) + 1)).
                addParams("day", Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).
                execute(new HttpManager.ResponseCallback<BusinessDayStatisticsResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        // A failed request shows a generic network message, while onError shows
                        // the text the server returned.
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String e) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(e);
                    }

                    @Override
                    public void onSuccess(BusinessDayStatisticsResponse response) {
                        // The loading indicator is cleared before the list is updated, on every
                        // outcome. Failure and error also call refreshComplete.
                        loading(false);
                        try {
                            // A null data field is passed straight through, which drops any
                            // earlier rows and leaves only the spacer.
                            adapter.setData(response.data);
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Adapter position 0 always holds the spacer, and position n for n ≥ 1 shows list item n - 1.
     */
    private class BusinessDayStatisticsAdapter extends RecyclerView.Adapter<VH> {
        private List list;
        /**
         * True while the spacer view is attached, which means the list is scrolled to its start;
         * checkCanDoRefresh reads it.
         */
        private boolean isTop;

        /**
         * Keeps the caller's list by reference and redraws every row.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // Only the spacer changes isTop, so picture rows scrolling in or out leave it as it
            // is.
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
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                Space space = new Space(parent.getContext());
                return new SpaceViewHolder(space);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_day, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types: 0 for the spacer and 1 for every data row.
            if (position == 0) {
                return 0;
            }
            return 1;
        }


        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // Position 0 is the spacer and has nothing to bind.
                if (position > 0) {
                    holder.bindData(list.get(position - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the spacer. A null list yields the spacer alone.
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

        /**
         * Only the picture is clickable, and tapping it previews the URL stored in its tag.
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
                // The tag is set before the image loads, so onClick can find the URL without
                // reaching back into the adapter's list.
                iv_image.setTag(R.id.image_key, info.user_headPicture_url);
                tv_name.setText(info.user_name);
                tv_num.setText(info.count);
                ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_image);
            }
        }
    }
}
