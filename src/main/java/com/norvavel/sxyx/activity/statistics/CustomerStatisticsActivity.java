/*
 * Lists the new customers that match a query passed in as a parcelable parameter, grouped under
 * header entries that each show a person, a department and a total, with pull to refresh. getData
 * sends the query's start, end, dept_id, u_id and type. It flattens the reply into one list in
 * which each group is a header row, then a made-up column title row, then its customer rows. The
 * adapter picks each row's layout from the entry's type field and puts a spacer first, whose
 * attachment decides whether a pull may start. Tapping a customer row opens that customer's detail
 * screen.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.CustomerDetailActivity;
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

public class CustomerStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private InnerStatisticsAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;

    /**
     * The query travels as a Parcelable extra and is read again on every getData, so a refresh
     * repeats exactly the same query.
     */
    public static void start(Context mContext, MyPurchaseStatisticsFragment.QueryParam param) {
        Intent intent = new Intent(mContext, CustomerStatisticsActivity.class);
        intent.putExtra("param", param);
        mContext.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        final TextView tv_title = (TextView) $(R.id.tv_title);
        tv_title.setText("新增客户");
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = (RecyclerView) $(R.id.rv_statistics);
        // This light grey background shows in the top-margin gaps that onViewAttachedToWindow
        // gives to group headers.
        recyclerView.setBackgroundColor(0xFFF0F0F0);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("DEMOAPP");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the spacer row at position 0 is on screen.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike the year screen, getData turns on the loading indicator itself, for both
                // the first load and refreshes.
                getData();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InnerStatisticsAdapter();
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
        loading(true);
        // Taken from the intent each time rather than kept in a field.
        MyPurchaseStatisticsFragment.QueryParam param = getIntent().getParcelableExtra("param");
        HttpManager.post().url(WebAPI.GETPURCHASEDETAIL).addParams("starttime", param.start)
                .addParams("endtime", param.end).addParams("dept_id", param.dept_id)
                .addParams("u_id", param.u_id).addParams("type", param.type)
                .execute(new HttpManager.ResponseCallback<PurchaseStatisticsDetailResponse>() {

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
                    public void onSuccess(PurchaseStatisticsDetailResponse response) {
                        loading(false);
                        // refreshComplete is reached only when the reply carries data.cus. An
                        // empty detail list still completes the refresh but keeps the previous
                        // rows.
                        if (response != null) {
                            try {
                                if (response.data != null && response.data.cus != null) {
                                    PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerDetail detail = response.data.cus;
                                    if (detail.detail != null && detail.detail.size() > 0) {
                                        // Flatten into: header row, column title row, then the customer rows
                                        List list = new ArrayList();
                                        for (PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo info : detail.detail) {
                                            // Type 0 marks the group header. The title row is a
                                            // new, empty entry used only for its type 1, and the
                                            // customer rows keep the type they arrived with.
                                            // Example: two groups with 3 and 2 customers give 2 +
                                            // 2 + 3 + 2 = 9 entries, at adapter positions 1 to 9
                                            // after the spacer.
                                            info.type = 0;
                                            list.add(info);
                                            PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo titleRow = new PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo();
                                            titleRow.type = 1;
                                            list.add(titleRow);
                                            list.addAll(info.details);
                                        }
                                        adapter.setData(list);
                                    }
                                    ptrFrameLayout.refreshComplete();
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                    }
                });
    }

    private class InnerStatisticsAdapter extends RecyclerView.Adapter<VH> {
        private List list;
        /**
         * Used both to parse create_time and to print it back. A value that begins with a
         * yyyy-MM-dd date is shown as that date alone, because parse reads only the leading part
         * it matches.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // Headers below adapter position 1 get a top margin of 10 pixels to separate groups,
            // while the first header, just under the spacer, gets none. The margin is set on every
            // attach because holders are recycled between positions.
            if (holder instanceof HeaderViewHolder) {
                if (holder.getAdapterPosition() > 1) {
                    ((RecyclerView.LayoutParams) (((HeaderViewHolder) holder).itemView.getLayoutParams())).topMargin = 10;
                } else {
                    ((RecyclerView.LayoutParams) (((HeaderViewHolder) holder).itemView.getLayoutParams())).topMargin = 0;
                }
            } else if (holder instanceof VH.SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            // Leaving the window means the top of the list is no longer visible, so a pull is
            // refused until the spacer returns.
            if (holder instanceof VH.SpaceViewHolder) {
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // -1 is the spacer. Other positions use the entry's own type: 0 for a header, 1
                // for the title row, and any other value for a customer row.
                return -1;
            }
            return ((PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo) list.get(position - 1)).type;
        }

        // True while the leading spacer item is attached, i.e. the list is scrolled to the top
        private boolean isTop;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            }
            if (viewType == 0) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_header, parent, false));
            }
            if (viewType == 1) {
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_title, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_statistics_data, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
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
            // While no data has arrived, the list holds only the spacer, so isTop can still become
            // true and a pull can retry.
            return list == null ? 1 : list.size() + 1;
        }

        private class HeaderViewHolder extends VH {
            TextView tv_name = (TextView) $(R.id.tv_name);
            TextView tv_total = (TextView) $(R.id.tv_total);

            HeaderViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo info = (PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo) data;
                // Shows the person in charge with their department in parentheses.
                tv_name.setText(info.cus_charger + "(" + info.user.u_dept + ")");
                tv_total.setText(info.count);
            }
        }

        private class TitleViewHolder extends VH {
            TextView tv_column1 = (TextView) $(R.id.tv_column1);
            TextView tv_column3 = (TextView) $(R.id.tv_column3);

            TitleViewHolder(View itemView) {
                super(itemView);
                // The column headings are fixed, so they are set once here and bindData has
                // nothing to do. Column 2 is hidden, as in the customer row, so both rows line up.
                View tv_column2 = $(R.id.tv_column2);
                tv_column2.setVisibility(View.GONE);
                tv_column1.setText("客户名称");
                tv_column3.setText("创建时间");

            }

            @Override
            public void bindData(Object data) {

            }
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_column1 = (TextView) $(R.id.tv_column1);
            TextView tv_column3 = (TextView) $(R.id.tv_column3);

            ViewHolder(View itemView) {
                super(itemView);
                View tv_column2 = $(R.id.tv_column2);
                tv_column2.setVisibility(View.GONE);
                // Keeps text selection off this column, so a tap reaches the row's click listener.
                tv_column1.setTextIsSelectable(false);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The entry comes from the tag set in bindData, so a recycled row opens the
                    // customer it currently shows.
                    PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo info = (PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo) itemView.getTag();
                    CustomerDetailActivity.start(itemView.getContext(), info.cus_id, info.cus_full_name, false);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void bindData(Object data) {
                try {
                    // The tag is set before the date is parsed, so the row still opens the right
                    // customer even if parsing fails.
                    itemView.setTag(data);
                    PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo info = (PurchaseStatisticsDetailResponse.PurchaseStatisticsCustomerInfo) data;
                    tv_column1.setText(info.cus_full_name);
                    // If the date fails to parse, the exception is caught and this column keeps
                    // its previous text.
                    tv_column3.setText(format.format(format.parse(info.create_time)));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }
    }
}
