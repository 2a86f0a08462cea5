/*
 * Shows a paged list of orders, each row holding the order number and a nested list of that
 * order's goods, built by the inner orderListAdapter. Paging runs through BaseLoadMoreAdapter: the
 * *Impl methods supply count, view type and binding, and addData either appends a page or reports
 * an empty page. The type given to setData is handed down to every nested adapter, where it
 * decides whether a goods row offers "评价", which opens the evaluation screen, or "查看评价", which
 * opens the existing evaluation. Tapping a goods row opens the order's details.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSEvaluationProductActivity;
import com.norvavel.kjds.activity.KJDSMyEvaluteActivity;
import com.norvavel.kjds.activity.KJDSOrderDetailsActivity;
import com.norvavel.kjds.bean.KJDSOrderBean;

import java.util.List;

public class KJDSEvalutedOrderAdapter extends BaseLoadMoreAdapter<VH> {


   /**
    * 1 makes goods rows show "评价"; any other value shows "查看评价".
    */
   private int type;

    private List<KJDSOrderBean.DataBean> mList;

    /**
     * Stores the caller's list reference, which addData later appends to, so it must be a
     * non-null, mutable list before addData is called.
     */
    public void setData(List<KJDSOrderBean.DataBean> list, int type) {
        this.mList = list;
        this.type=type;
        notifyDataSetChanged();
    }

    /**
     * Set from the parent in onCreateViewHolderImpl, and used for the nested layout managers.
     */
    private Context context;

    public void addData(List<KJDSOrderBean.DataBean> list) {
        if (list == null || list.size() == 0) {
            // A null or empty page adds nothing and completes loading with the true flag.
            notifyLoadMoreCompleted(true);
        } else {
            int currCount = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(currCount + 1, list.size());
            notifyLoadMoreCompleted();
        }
    }



    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new orderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_evalute_order, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        if (holder instanceof orderHolder)
            holder.bindData(mList.get(position));
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every order row uses the same layout, so there is a single view type.
        return 0;
    }

    private class orderHolder extends VH{
        private TextView textView;
        private RecyclerView rv_orders;

        public orderHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_order_number);
            rv_orders =itemView.findViewById(R.id.rv_orders);
        }

        @Override
        public void bindData(Object data) {

            KJDSOrderBean.DataBean bean= (KJDSOrderBean.DataBean) data;

            textView.setText(String.format("订单编号：%s",bean.getNumber()));

            // Each bind creates a fresh layout manager and adapter, so a recycled row never keeps
            // the goods of the order it showed before.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
            rv_orders.setLayoutManager(linearLayoutManager);
            orderListAdapter orderListAdapter=new orderListAdapter();
            rv_orders.setAdapter(orderListAdapter);
            // The outer type is passed on here, and the order id is set right after; goods holders
            // read both fields only when they bind.
            orderListAdapter.setData(bean.getGoods(),type);
            orderListAdapter.setOrderId(bean.getId());

        }
    }

    private class orderListAdapter extends RecyclerView.Adapter<VH>{

        /**
         * This shadows the outer mList and holds only one order's goods.
         */
        private List<KJDSOrderBean.DataBean.GoodsBean> mList;
        private Context context;
        private int type;

        public void setData(List<KJDSOrderBean.DataBean.GoodsBean> mList,int type) {
            this.mList = mList;
            this.type=type;
            notifyDataSetChanged();
        }

        /**
         * While null, goods rows get no tap listener for the order details.
         */
        private String orderId;

        public void setOrderId(String orderId){
            this.orderId=orderId;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            return new orderListHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            if (holder instanceof orderListHolder)
                holder.bindData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList==null?0:mList.size();
        }

        class orderListHolder extends VH{

            RoundedImageView iv_image = $(R.id.iv_image);
            TextView tv_title = $(R.id.tv_title),
                    tv_price_unit = $(R.id.tv_price_unit),
                    tv_type = $(R.id.tv_type);
            TextView tv_evalute = $(R.id.tv_evalute);
            View view_line= $(R.id.view_line);


            public orderListHolder(View itemView) {
                super(itemView);

            }

            @Override
            public void bindData(Object data) {

                KJDSOrderBean.DataBean.GoodsBean goodsBean=(KJDSOrderBean.DataBean.GoodsBean) data;

                // The divider is hidden on every goods row.
                view_line.setVisibility(View.GONE);
                tv_title.setText(goodsBean.getTitle());
                tv_price_unit.setText(String.format("¥ %s", goodsBean.getPrice()));
                ImageLoaderImpl.getInstance().display(context,goodsBean.getPic(),iv_image);
                tv_evalute.setVisibility(View.VISIBLE);
                // Labels come from the type: 1 gives "评价", anything else gives "查看评价".
                if (type==1){
                    tv_evalute.setText("评价");
                }
                else{
                    tv_evalute.setText("查看评价");
                }

                tv_evalute.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click branch compares the label currently displayed, so the strings
                        // set above and this literal must stay identical.
                        if (tv_evalute.getText().toString().equals("评价")){
                            // The evaluation screen receives the goods picture and the goods id.
                            KJDSEvaluationProductActivity.start(context,goodsBean.getPic(),goodsBean.getId());
                        }else{
                            KJDSMyEvaluteActivity.start(context,goodsBean.getId());
                        }
                    }
                });

                if (orderId!=null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KJDSOrderDetailsActivity.start(context,orderId);
                        }
                    });
                }

            }
        }
    }
}
