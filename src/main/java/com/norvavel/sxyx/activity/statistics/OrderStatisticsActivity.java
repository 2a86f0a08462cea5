/*
 * Shows a pull-to-refresh list of new order-form statistics for the query passed to start. start
 * puts the QueryParam in the "param" extra. init sets up the refresh header and handler and the
 * adapter, then triggers the first load. Each getData call reads the extra again, posts it to the
 * purchase-detail endpoint and flattens the groups under data.order into one list for
 * InnerStatisticsAdapter. The adapter sets its isTop flag as its Space row enters and leaves the
 * window, and the refresh handler reads that flag to allow or refuse a pull.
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
 * 订单统计
 *
 */
public class OrderStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The request callbacks use this field to stop the refresh animation.
     */
    private FixPtrFrameLayout ptrFrameLayout;
    private OrderStatisticsActivity.InnerStatisticsAdapter adapter;

    /**
     * Callers pass the query as a Parcelable extra; getData reads it back from the intent on the
     * first load and on every refresh.
     */
    public static void start(Context context, MyPurchaseStatisticsFragment.QueryParam queryParam) {
        Intent intent = new Intent(context, OrderStatisticsActivity.class);
        intent.putExtra("param", queryParam);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText("新增订购单");
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rvStatistics = (RecyclerView) $(R.id.rv_statistics);
        rvStatistics.setBackgroundColor(0xfff0f0f0);

        // Registered both as the header view and as a UI handler, so it is shown while pulling and
        // also receives the pull progress it animates.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while the Space row at position 0 is on screen, i.e. the
                // list is at its top. This runs on user touches, after init has assigned adapter.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull reloads with the unchanged query, and setData swaps in the new list.
                getData();
            }
        });

        rvStatistics.setHasFixedSize(true);
        rvStatistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderStatisticsActivity.InnerStatisticsAdapter();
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
     * Sends the five QueryParam fields as POST parameters. On fail or error, loading is switched
     * off, the pull animation ends and a toast is shown.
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
                                if (response.data != null && response.data.order != null) {
                                    PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderDetail detail = response.data.order;

                                    if (detail.detail != null && detail.detail.size() > 0) {
                                        // An untyped List, because it holds order groups, created
                                        // title rows and each group's detail entries together.
                                        List list = new ArrayList();

                                        // Each group expands to header, title and its details.
                                        // Example: groups with 1 and 3 details give [H1, T, d, H2,
                                        // T, d, d, d], eight entries, which show as nine rows with
                                        // the Space row.
                                        for (PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo info : detail.detail) {
                                            // The type field is the adapter's view type; 0 means a
                                            // group header.
                                            info.type = 0;
                                            list.add(info);

                                            // A created entry with no data; its type 1 selects the
                                            // title row, whose labels never change.
                                            PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo line = new PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo();
                                            line.type = 1;

                                            list.add(line);

                                            // Details keep their incoming type; anything besides
                                            // -1, 0 and 1 is drawn as a data row.
                                            list.addAll(info.details);
                                        }

                                        // The new list replaces the old one entirely.
                                        adapter.setData(list);
                                    }
                                    ptrFrameLayout.refreshComplete();
                                }
                            } catch (Exception e) {
                                // An exception while building the list, such as a group whose
                                // details is null, is printed and the previous list stays visible.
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
     * Adapter position 0 is a Space row with no list entry, so entries are read at position - 1.
     */
    private class InnerStatisticsAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Shared by parsing and formatting of create_time, which cuts the value down to its date.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        private List list;

        /**
         * Set while the Space row is attached; the pull-to-refresh check reads it.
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
                // A header above position 1 follows an earlier group and gets a 10-pixel top
                // margin. In [H1, T, d, H2, ...], H2 is at position 4, so it gets the margin and
                // H1 does not. The margin is reset to 0 otherwise, because holders are recycled.
                if (holder.getAdapterPosition() > 1) {
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 10;
                } else {
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 0;
                }
            } else if (holder instanceof VH.SpaceViewHolder) {
                // Only position 0 uses a Space row, so seeing it attach means the list is at its
                // top.
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof VH.SpaceViewHolder) {
                // The Space row left the window, so a pull no longer starts a refresh.
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // The Space row has no list entry and uses the reserved type -1.
                return -1;
            }

            // The entry's own type field becomes the view type; every entry is cast to
            // PurchaseStatisticsOrderInfo.
            return ((PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo) list.get(position - 1)).type;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            } else if (viewType == 0) {
                return new OrderStatisticsActivity.InnerStatisticsAdapter.HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_header, parent, false));
            } else if (viewType == 1) {
                return new OrderStatisticsActivity.InnerStatisticsAdapter.TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_title, parent, false));
            } else {
                // Every type other than -1, 0 and 1 is inflated as a data row.
                return new OrderStatisticsActivity.InnerStatisticsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_data, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Nothing is bound at position 0, the Space row.
            if (position > 0) {
                try {
                    // A failing bind is printed and skipped, so other rows still render.
                    holder.bindData(list.get(position - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Only the Space row until setData runs; afterwards the list size plus the Space row.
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
                PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo info = (PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo) data;
                // Creator name followed by the department in parentheses.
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

                // Fixed column labels; they are set once when the holder is created.
                tv_column1.setText("客户名称");
                tv_column2.setText("订购单号");
                tv_column3.setText("创建时间");
            }

            /**
             * Title entries hold no data, so there is nothing to bind.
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
                    PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo info
                            = (PurchaseStatisticsDetailResponse.PurchaseStatisticsOrderInfo) data;
                    tv_column1.setText(info.client_name);
                    tv_column2.setText(info.order_code);
                    // The yyyy-MM-dd pattern parses only the leading date, so any time part is
                    // dropped when the value is formatted again. A value that fails to parse
                    // throws, and the column keeps its earlier text.
                    tv_column3.setText(format.format(format.parse(info.create_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
