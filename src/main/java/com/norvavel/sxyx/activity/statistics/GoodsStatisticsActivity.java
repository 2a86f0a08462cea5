/*
 * Shows a pull-to-refresh list of new-goods statistics for the query handed over by start. start
 * stores the QueryParam under the "param" extra. init wires the refresh header, the refresh
 * handler and the adapter, then loads once. getData reads that extra again on every load, posts it
 * to the purchase-detail endpoint and flattens the groups under data.pro into one list for
 * InnerStatisticsAdapter. The adapter's isTop flag follows its leading Space row as it attaches
 * and detaches, and decides whether a pull may start a refresh.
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
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.PurchaseStatisticsDetailResponse;
import com.norvavel.sxyx.fragment.MyPurchaseStatisticsFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品统计
 *
 */
public class GoodsStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so the HTTP callbacks can call refreshComplete and end the pull animation.
     */
    private FixPtrFrameLayout ptrFrameLayout;
    private InnerStatisticsAdapter adapter;

    /**
     * The query travels as a Parcelable extra, so getData can read it back from the intent on
     * every load, including pull refreshes.
     */
    public static void start(Context context, MyPurchaseStatisticsFragment.QueryParam queryParam) {
        Intent intent = new Intent(context, GoodsStatisticsActivity.class);
        intent.putExtra("param", queryParam);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText("新增商品");
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rvStatistics = (RecyclerView) $(R.id.rv_statistics);
        rvStatistics.setBackgroundColor(0xfff0f0f0);

        // The header is both the view shown while pulling and a UI handler, so it is passed to
        // setHeaderView and also to addPtrUIHandler to receive the pull progress it animates.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the Space row at adapter position 0 is attached,
                // which happens only when the list is scrolled to its top. adapter is assigned
                // later in init, but this runs on a touch after init has finished.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh repeats the same request with the same query; the result replaces the
                // list through setData.
                getData();
            }
        });

        rvStatistics.setHasFixedSize(true);
        rvStatistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InnerStatisticsAdapter();
        rvStatistics.setAdapter(adapter);

        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Builds the POST from the five QueryParam fields. The fail and error paths turn loading off,
     * end the pull animation and show a toast.
     */
    private void getData() {
        loading(true);

        MyPurchaseStatisticsFragment.QueryParam queryParam = getIntent().getParcelableExtra("param");

        HttpManager.post().url(WebAPI.GETPURCHASEDETAIL)
                .addParams("starttime", queryParam.start)
                .addParams("endtime", queryParam.end)
                .addParams("dept_id", queryParam.dept_id)
                .addParams("u_id", queryParam.u_id)
                .addParams("type", queryParam.type)
                .execute(new HttpManager.ResponseCallback<PurchaseStatisticsDetailResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(PurchaseStatisticsDetailResponse response) {
                        loading(false);
                        if (response != null) {
                            try {
                                if (response.data != null && response.data.pro != null) {
                                    PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsDetail detail = response.data.pro;
                                    if (detail.detail != null && detail.detail.size() > 0) {
                                        // A raw List, because it mixes the group objects, the
                                        // created title rows and each group's detail objects.
                                        List list = new ArrayList();

                                        // Each group becomes header, title, then its details.
                                        // Example: groups with 2 and 1 details give [H1, T, d, d,
                                        // H2, T, d], seven entries, which show as eight rows after
                                        // the Space row.
                                        for (PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo info : detail.detail) {
                                            // type doubles as the adapter view type: 0 selects
                                            // HeaderViewHolder.
                                            info.type = 0;
                                            list.add(info);

                                            // A created entry that holds no data; only its type 1
                                            // matters, because it selects TitleViewHolder, whose
                                            // labels are fixed.
                                            PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo line = new PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo();
                                            line.type = 1;

                                            list.add(line);

                                            // Detail entries keep the type they arrived with; a
                                            // value other than -1, 0 or 1 makes them data rows.
                                            list.addAll(info.details);
                                        }

                                        // Replaces the whole list; nothing is appended to the
                                        // previous load.
                                        adapter.setData(list);
                                    }
                                    ptrFrameLayout.refreshComplete();
                                }
                            } catch (Exception e) {
                                // An exception while flattening, such as a group with null
                                // details, is printed and the adapter keeps its previous list.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    /**
     * Position 0 is always a Space row, so list index = adapter position - 1 in getItemViewType
     * and onBindViewHolder.
     */
    private class InnerStatisticsAdapter extends RecyclerView.Adapter<VH> {
        /**
         * The same pattern both parses and reformats create_time, so only the leading date is
         * displayed.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        private List list;

        /**
         * True while the Space row is attached to the window; read by checkCanDoRefresh.
         */
        private boolean isTop;

        private void setData(List list) {
            this.list = list;

            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof HeaderViewHolder) {
                // Every group after the first gets a 10-pixel gap above it. The first header sits
                // at position 1, just after the Space row, and gets none. In [H1, T, d, d, H2,
                // ...], H2 is at position 5, so it gets the margin. The else branch resets the
                // margin because recycled holders keep the old value.
                if (holder.getAdapterPosition() > 1) {
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 10;
                } else {
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 0;
                }
            } else if (holder instanceof VH.SpaceViewHolder) {
                // The Space row exists only at position 0, so its attachment means the top of the
                // list is visible.
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof VH.SpaceViewHolder) {
                // Once the Space row scrolls off screen, pull-to-refresh is blocked again.
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // -1 marks the Space row, which has no list entry.
                return -1;
            }

            // Every list entry is cast to PurchaseStatisticsGoodsInfo here, because its type field
            // is the view type.
            return ((PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo) list.get(position - 1)).type;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            } else if (viewType == 0) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_header, parent, false));
            } else if (viewType == 1) {
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_title, parent, false));
            } else {
                // Any view type other than -1, 0 and 1 falls through to the data-row holder.
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_data, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the Space row and has nothing to bind.
            if (position > 0) {
                try {
                    // Binding errors are printed, so one bad entry does not stop the rest of the
                    // list from rendering.
                    holder.bindData(list.get(position - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the Space row; it alone is shown before the first setData.
            return null == list ? 1 : list.size() + 1;
        }

        private class HeaderViewHolder extends VH {
            TextView tv_name;
            TextView tv_total;

            HeaderViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) $(R.id.tv_name);
                tv_total = (TextView) $(R.id.tv_total);
            }

            @Override
            public void bindData(Object data) {
                PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo info = (PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo) data;
                // Shows the creator with the department in parentheses.
                tv_name.setText(info.create_name + "(" + info.user.u_dept + ")");
                tv_total.setText(info.count);
            }
        }

        private class TitleViewHolder extends VH {
            TextView tv_column1, tv_column2, tv_column3;

            TitleViewHolder(View itemView) {
                super(itemView);
                tv_column1 = (TextView) $(R.id.tv_column1);
                tv_column2 = (TextView) $(R.id.tv_column2);
                tv_column3 = (TextView) $(R.id.tv_column3);

                // Labels are set once at creation, so bindData has nothing to do for title rows.
                tv_column1.setText("产品分类");
                tv_column2.setText("产品名称");
                tv_column3.setText("创建时间");
            }

            /**
             * Title entries carry no data; see the constructor.
             */
            @Override
            public void bindData(Object data) {

            }
        }

        private class ViewHolder extends VH {
            TextView tv_column1, tv_column2, tv_column3;

            ViewHolder(View itemView) {
                super(itemView);
                tv_column1 = (TextView) $(R.id.tv_column1);
                tv_column2 = (TextView) $(R.id.tv_column2);
                tv_column3 = (TextView) $(R.id.tv_column3);
            }

            @Override
            public void bindData(Object data) {
                try {
                    PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo info
                            = (PurchaseStatisticsDetailResponse.PurchaseStatisticsGoodsInfo) data;
                    tv_column1.setText(info.classify);
                    tv_column2.setText(info.name);
                    // Parsing with yyyy-MM-dd reads only the leading date, so reformatting drops
                    // any trailing time. A value that does not start with such a date throws, and
                    // this column keeps its earlier text.
                    tv_column3.setText(format.format(format.parse(info.create_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
