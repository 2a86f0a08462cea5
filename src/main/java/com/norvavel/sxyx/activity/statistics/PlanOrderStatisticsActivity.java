/*
 * Displays a pull-to-refresh list of newly added intent orders for a query that start passes in as
 * a parcelable extra. getData posts the query's start time, end time, department, user and type,
 * then flattens the response. For each person entry it appends that entry as a header row (type
 * 0), then a new column-title row (type 1), then the entry's detail rows. The inner adapter puts a
 * spacer before those rows and uses the spacer's attach and detach events to track whether the
 * list is scrolled to the top. The refresh handler checks that flag before it allows a pull.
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
import com.norvavel.sxyx.bean.PurchaseStatisticsDetailResponse.PurchaseStatisticsPlanOrderDetail;
import com.norvavel.sxyx.bean.PurchaseStatisticsDetailResponse.PurchaseStatisticsPlanOrderInfo;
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

public class PlanOrderStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private FixPtrFrameLayout ptrFrameLayout;
    private InnerStatisticsAdapter adapter;

    /**
     * The query object is stored under the key "param" and read back from the intent on every
     * getData call.
     */
    public static void start(Context context, MyPurchaseStatisticsFragment.QueryParam param) {
        Intent i = new Intent(context, PlanOrderStatisticsActivity.class);
        i.putExtra("param", param);
        context.startActivity(i);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText("新增意向单");
        $(R.id.iv_back).setOnClickListener(this);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView mRecyclerView = $(R.id.rv_statistics);
        // The light grey background shows through between person groups, which are separated by
        // the header top margins set in onViewAttachedToWindow.
        mRecyclerView.setBackgroundColor(0xfff0f0f0);

        // The StoreHouseHeader draws the given string as its refresh animation. It is registered
        // both as the header view and as a UI handler, so it receives pull progress events.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the spacer at position 0 is attached, which means
                // the list is at its top.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull runs the same load as the first display and replaces the whole list.
                getData();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InnerStatisticsAdapter();
        mRecyclerView.setAdapter(adapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void getData() {
        loading(true);
        // The extra is read on each call instead of being cached, so the activity must have been
        // launched through start for it to be present.
        MyPurchaseStatisticsFragment.QueryParam param = getIntent().getParcelableExtra("param");
        HttpManager.post().url(WebAPI.GETPURCHASEDETAIL)
                .addParams("starttime", param.start)
                .addParams("endtime", param.end)
                .addParams("dept_id", param.dept_id)
                .addParams("u_id", param.u_id)
                .addParams("type", param.type)
                .execute(new HttpManager.ResponseCallback<PurchaseStatisticsDetailResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errmsg) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(errmsg);
                    }

                    @Override
                    public void onSuccess(PurchaseStatisticsDetailResponse response) {
                        loading(false);
                        if (response != null) {
                            try {
                                // Each level is null-checked before it is used. The try block also
                                // catches anything thrown while the rows are flattened, such as a
                                // person whose details list is missing.
                                if (response.data != null && response.data.planorder != null) {
                                    PurchaseStatisticsPlanOrderDetail planorder = response.data.planorder;
                                    if (planorder.detail != null && planorder.detail.size() > 0) {
                                        // A raw list holds header, title and detail rows together,
                                        // because all three are PurchaseStatisticsPlanOrderInfo
                                        // objects told apart only by their type field.
                                        List list = new ArrayList<PurchaseStatisticsPlanOrderInfo>();
                                        for (PurchaseStatisticsPlanOrderInfo info : planorder.detail) {
                                            // Server entries are marked as header rows. For
                                            // example, two people with 2 and 3 details give
                                            // (1+1+2) + (1+1+3) = 9 rows, and the adapter shows 10
                                            // items once the spacer is added.
                                            info.type = 0;
                                            list.add(info);

                                            PurchaseStatisticsPlanOrderInfo titleRow = new PurchaseStatisticsPlanOrderInfo();
                                            titleRow.type = 1;
                                            list.add(titleRow);

                                            list.addAll(info.details);
                                        }

                                        adapter.setData(list);
                                    }
                                    // The refresh indicator is only stopped here when the response
                                    // has data; an empty response leaves it spinning.
                                    ptrFrameLayout.refreshComplete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private class InnerStatisticsAdapter extends RecyclerView.Adapter<VH> {
        private List list;
        /**
         * True while the spacer row is attached to the window. It is set and cleared only by the
         * attach and detach callbacks below.
         */
        private boolean isTop;
        /**
         * The same pattern both parses and re-formats create_time, so only the leading
         * year-month-day part of the value is displayed.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * Replaces the whole list and redraws everything. The adapter keeps the caller's list by
         * reference.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // Header rows after the first get a 10-pixel top margin to separate people. The first
            // header sits at adapter position 1, directly under the spacer, and gets no margin.
            if (holder instanceof HeaderViewHolder) {
                if (holder.getAdapterPosition() > 1)
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 10;
                else
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 0;
            } else if (holder instanceof VH.SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof VH.SpaceViewHolder) {
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the spacer, with view type -1. Every other position is shifted
            // down by one into the data list and uses that row's own type field.
            if (position == 0)
                return -1;
            return ((PurchaseStatisticsPlanOrderInfo) list.get(position - 1)).type;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The spacer is an empty Space view. Its only role is to drive the isTop tracking
            // through its attach and detach events.
            if (viewType == -1) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            }

            if (viewType == 0) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_header, parent, false));
            } else if (viewType == 1) {
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_title, parent, false));
            }

            // Any view type other than -1, 0 and 1 falls through to the data-row layout.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_data, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The spacer has nothing to bind. Data rows are looked up with the same one-position
            // shift that getItemViewType uses.
            if (position > 0) {
                try {
                    holder.bindData(list.get(position - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the spacer; before data has been set the spacer is shown alone,
            // so a pull can retry a failed first load.
            return null == list ? 1 : list.size() + 1;
        }

        private class HeaderViewHolder extends VH {
            TextView tv_name = $(R.id.tv_name);
            TextView tv_total = $(R.id.tv_total);

            HeaderViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {
                PurchaseStatisticsPlanOrderInfo info = (PurchaseStatisticsPlanOrderInfo) obj;
                // Header text is the person in charge followed by their department in parentheses,
                // so header rows need a non-null user.
                tv_name.setText(info.cus_charger + "(" + info.user.u_dept + ")");
                tv_total.setText(info.count);
            }
        }

        private class TitleViewHolder extends VH {
            TextView tv_column1 = $(R.id.tv_column1);
            TextView tv_column2 = $(R.id.tv_column2);
            TextView tv_column3 = $(R.id.tv_column3);

            TitleViewHolder(View itemView) {
                super(itemView);
                // The column titles never change, so they are set once when the holder is created
                // and bindData has nothing to do.
                tv_column1.setText("客户名称");
                tv_column2.setText("意向单号");
                tv_column3.setText("创建时间");
            }

            @Override
            public void bindData(Object obj) {
            }
        }

        private class ViewHolder extends VH {
            TextView tv_column1 = $(R.id.tv_column1);
            TextView tv_column2 = $(R.id.tv_column2);
            TextView tv_column3 = $(R.id.tv_column3);

            ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {
                try {
                    PurchaseStatisticsPlanOrderInfo info = (PurchaseStatisticsPlanOrderInfo) obj;
                    tv_column1.setText(info.cus_full_name);
                    tv_column2.setText(info.order_number);
                    // If create_time does not parse, the exception is caught and the third column
                    // keeps whatever text the recycled holder showed before.
                    tv_column3.setText(format.format(format.parse(info.create_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
