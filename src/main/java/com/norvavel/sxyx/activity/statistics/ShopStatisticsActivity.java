/*
 * Shows new-shop detail statistics for a query that MyPurchaseStatisticsFragment passes in.
 * getData posts the query fields, flattens each returned group into a header row, a column-title
 * row and its detail rows, and gives that flat list to InnerStatisticsAdapter. Each row object's
 * type field doubles as its RecyclerView view type. The adapter adds a leading spacer row, and
 * that row's attach state, or an empty adapter, lets a pull rerun getData.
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

public class ShopStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private FixPtrFrameLayout ptrFrameLayout;
    private InnerStatisticsAdapter adapter;

    /**
     * The query is stored under "param" and read back by getData on every load, including each
     * refresh.
     */
    public static void start(Context context, MyPurchaseStatisticsFragment.QueryParam param) {
        Intent intent = new Intent(context, ShopStatisticsActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText("新增商铺");
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = (RecyclerView) $(R.id.rv_statistics);
        // The light grey background shows through the 10-pixel gaps left above every group header
        // after the first.
        rv_statistics.setBackgroundColor(0xfff0f0f0);

        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");

        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Before data arrives, getItemCount is 0 and there is no spacer to set isTop, so
                // an empty adapter still allows a pull.
                return adapter.isTop || adapter.getItemCount() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // getData shows the loading state itself.
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InnerStatisticsAdapter();
        rv_statistics.setAdapter(adapter);

        getData();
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
        loading(true);
        MyPurchaseStatisticsFragment.QueryParam param = getIntent().getParcelableExtra("param");
        // Each field of the stored query is posted as a form parameter.
        HttpManager.post()
                .url(WebAPI.GETPURCHASEDETAIL)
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
                    public void onError(String error) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(PurchaseStatisticsDetailResponse data) {
                        loading(false);
                        try {
                            // Only a response with data.data.sup present changes anything on
                            // screen or ends the refresh.
                            if (data != null && data.data != null && data.data.sup != null) {
                                PurchaseStatisticsDetailResponse.PurchaseStatisticsShopDetail detailList = data.data.sup;
                                // With no detail groups the old list stays on screen, and the
                                // refresh still completes.
                                if (detailList.detail != null && detailList.detail.size() > 0) {
                                    // each group: header row, column title row, then its detail rows
                                    List list = new ArrayList<>();
                                    for (PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo info : detailList.detail) {
                                        // Marks the group object as a header row. For example, two
                                        // groups with 3 and 2 details give [H, T, d, d, d, H, T,
                                        // d, d]. After the spacer, these rows occupy adapter
                                        // positions 1 to 9, and the second header sits at position
                                        // 6.
                                        info.type = 0;
                                        list.add(info);
                                        // The title row carries only its type. TitleViewHolder
                                        // reads nothing else from it.
                                        PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo titleRow = new PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo();
                                        titleRow.type = 1;
                                        list.add(titleRow);
                                        // Detail objects keep the type the server sent, and that
                                        // value selects their view type.
                                        list.addAll(info.details);
                                    }
                                    adapter.setData(list);
                                }
                                ptrFrameLayout.refreshComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class InnerStatisticsAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Used both to parse create_time and to print it again.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        private List list;
        /**
         * True while the spacer row is attached, which means the list is scrolled to its top.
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
                // The first group header sits at position 1, directly under the spacer, and gets
                // no gap. Later headers get a 10-pixel top margin. Recycled holders carry their
                // old margin, so position 1 must reset it to 0.
                if (holder.getAdapterPosition() > 1) {
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 10;
                } else {
                    ((RecyclerView.LayoutParams) ((HeaderViewHolder) holder).itemView.getLayoutParams()).topMargin = 0;
                }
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
            if (position == 0) {
                // -1 marks the spacer row at position 0.
                return -1;
            } else {
                // Type 0 is a group header and 1 a column title. Any other value is shown as a
                // data row.
                return ((PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo) list.get(position - 1)).type;
            }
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
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_data, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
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
            // Returns 0, with no spacer either, until setData has been called once.
            return list == null ? 0 : list.size() + 1;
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
            public void bindData(Object o) {
                PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo data = (PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo) o;
                // Shows the charger with their department in brackets, followed by the group
                // count.
                tv_name.setText(data.cus_charger + "(" + data.user.u_dept + ")");
                tv_total.setText(data.count);
            }
        }

        private class TitleViewHolder extends VH {
            TextView tv_column1;
            TextView tv_column3;

            TitleViewHolder(View itemView) {
                super(itemView);
                // Column 2 is hidden here and in data rows alike, so the two remaining columns
                // line up.
                $(R.id.tv_column2).setVisibility(View.GONE);
                tv_column1 = (TextView) $(R.id.tv_column1);
                tv_column3 = (TextView) $(R.id.tv_column3);
                // The labels are fixed text set once in the constructor, so bindData has nothing
                // to do.
                tv_column1.setText("供应商名称");
                tv_column3.setText("创建时间");
            }

            @Override
            public void bindData(Object o) {
            }
        }

        private class ViewHolder extends VH {
            TextView tv_column1;
            TextView tv_column3;

            ViewHolder(View itemView) {
                super(itemView);
                $(R.id.tv_column2).setVisibility(View.GONE);
                tv_column1 = (TextView) $(R.id.tv_column1);
                tv_column3 = (TextView) $(R.id.tv_column3);
            }

            @Override
            public void bindData(Object o) {
                try {
                    PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo data = (PurchaseStatisticsDetailResponse.PurchaseStatisticsShopInfo) o;
                    tv_column1.setText(data.cus_full_name);
                    // Parsing stops after the date fields, so any trailing time text is dropped
                    // from the display. If the parse fails, column 3 keeps its previous text.
                    tv_column3.setText(format.format(format.parse(data.create_time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
