/*
 * Shows a paged list of supply orders, giving each row either a single-product layout or a
 * multi-product layout with a horizontal strip of thumbnails. setData installs the backing list,
 * and addData appends later pages to that same list before reporting load-more completion to the
 * base adapter, so setData must run before addData. Each row holder stores its order as the item
 * view's tag in bindData. Its click handler reads the tag back and either passes a delete request
 * to the registered OnDeleteListener or opens the order details screen. Thumbnail taps are handed
 * up to the row by clicking the view two parents above the thumbnail.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.MyOrderSupplyDetailsActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.OrderSupplyListResponse;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 供货订单列表adapter
 */
public class OrderSupplyAdapter extends BaseLoadMoreAdapter<com.norvavel.sxyx.base.VH> {
    /**
     * Stays null until setOnDeleteListener is called; until then, taps on the delete button do
     * nothing.
     */
    private OnDeleteListener onDeleteListener;
    /**
     * Null until setData runs: getItemCountImpl then reports zero rows, but addData calls size()
     * and addAll() on it directly, so it needs a list to be set first.
     */
    private List<OrderSupplyListResponse.OrderSupplyListInfo> mList;

    /**
     * Receives the tapped row's adapter position and the order's id.
     */
    public interface OnDeleteListener{
        void onDelete(int position,int id);
    }

    public OrderSupplyAdapter() {
    }

    /**
     * Keeps the caller's list reference rather than copying it, so items that addData appends
     * later also appear in the caller's list; every row is then redrawn.
     */
    public void setData(List<OrderSupplyListResponse.OrderSupplyListInfo> list){
        this.mList=list;
        notifyDataSetChanged();
    }

    public void addData(List<OrderSupplyListResponse.OrderSupplyListInfo> list) {
        // A null or empty page leaves the list untouched and passes true to
        // notifyLoadMoreCompleted, unlike the non-empty path, which calls it with no argument.
        if (null == list||list.size()==0) {
            notifyLoadMoreCompleted(true);
            return;
        }
        int footerPos = mList.size();
        this.mList.addAll(list);
        // Insertion starts one past the old size: with 10 rows and a page of 5, rows 11 to 15 are
        // reported as inserted.
        notifyItemRangeInserted(footerPos+1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Type 0 (single layout) only when pur_product is non-null and holds 0 or 1 products; 2 or
        // more products, or a null pur_product, give type 1. One product gives 0, and three give
        // 1.
        List<OrderSupplyListResponse.OrderSupplyInfo> pur_product = mList.get(position).pur_product;
        if (pur_product!=null&&pur_product.size()<2){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected com.norvavel.sxyx.base.VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the multi-product layout.
        if (viewType==0){
            return new SingleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_supply_single,parent,false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_supply,parent,false));
    }

    @Override
    protected void onBindViewHolderImpl(com.norvavel.sxyx.base.VH holder, int position) {
        // Any exception from binding, such as a failed cast or a null product list, is printed and
        // swallowed, and the row keeps whatever its views showed before.
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Returns the live backing list, not a copy, so changes made by the caller affect the adapter
     * directly.
     */
    public List<OrderSupplyListResponse.OrderSupplyListInfo> getList(){
        return mList;
    }

    /**
     * Prefixes the text with "#" and colors only that first character (span 0 to 1) with
     * 0xFFFF9160; the rest keeps the view's own color.
     */
    private SpannableString setTypeColor(String type){
        SpannableString spannableString = new SpannableString("#"+type);
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF9160),0,1
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Exact string match, so a null status or any other value hides the delete area.
     */
    private boolean ifShowDel(String status){
        if ("完成".equals(status)||"作废".equals(status))
            return true;
        return false;
    }

    /**
     * 单个商品
     */
    private class SingleViewHolder extends com.norvavel.sxyx.base.VH implements View.OnClickListener {
        LinearLayout ll_content=$(R.id.ll_content);
        TextView tv_contract=$(R.id.tv_contract);
        TextView tv_status=$(R.id.tv_status);
        RoundedImageView iv_image=$(R.id.iv_image);
        TextView tv_title=$(R.id.tv_title);
        TextView tv_price_unit=$(R.id.tv_price_unit);
        TextView tv_type=$(R.id.tv_type);
        TextView tv_count=$(R.id.tv_count);
        TextView tv_count_total=$(R.id.tv_count_total);
        TextView tv_price_total=$(R.id.tv_price_total);
        RelativeLayout rl_delete=$(R.id.rl_delete);
        TextView tv_delete=$(R.id.tv_delete);

        /**
         * The delete button, the content area and the whole item view all route to onClick, so any
         * tap outside the delete button opens the details screen.
         */
        public SingleViewHolder(View itemView) {
            super(itemView);
            tv_delete.setOnClickListener(this);
            ll_content.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The order comes from the tag set in bindData, so the handler always acts on the
            // order most recently bound to this holder.
            OrderSupplyListResponse.OrderSupplyListInfo data = (OrderSupplyListResponse.OrderSupplyListInfo) itemView.getTag();
            switch (v.getId()){
                case R.id.tv_delete:
                    if (onDeleteListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed or relaid out.
                        onDeleteListener.onDelete(getAdapterPosition(),data.id);
                    }
                    break;
                default:
                    MyOrderSupplyDetailsActivity.start(itemView.getContext(),data.id);
            }
            
        }

        @Override
        public void bindData(Object data) {
            OrderSupplyListResponse.OrderSupplyListInfo info = (OrderSupplyListResponse.OrderSupplyListInfo) data;
            itemView.setTag(info);
            tv_contract.setText(itemView.getContext().getString(R.string.order_purchase_code)+info.purchase_code);
            tv_status.setText(info.status);
            tv_count_total.setText(itemView.getContext()
                    .getString(R.string.order_total_count, info.pur_type, info.pur_count));
            tv_price_total.setText(StringUtil.changTVsize("¥"+info.pur_price,0.857f));
            // Both branches set visibility because holders are recycled; a row reused from a
            // completed order would otherwise keep its delete area.
            if (ifShowDel(info.status)){
                rl_delete.setVisibility(View.VISIBLE);
            }else {
                rl_delete.setVisibility(View.GONE);
            }
            // Only the first product is shown in this layout, even though it is chosen whenever
            // the list holds fewer than two.
            if (info.pur_product!=null&&info.pur_product.size()>0){
                OrderSupplyListResponse.OrderSupplyInfo orderItem = info.pur_product.get(0);
                // The image shows only when the first product's first path is non-empty; a missing
                // image list or an empty path hides it.
                if (orderItem.img!=null&&orderItem.img.size()>0){
                    String imgPath = orderItem.img.get(0);
                    if (!StringUtil.isEmpty(imgPath)){
                        iv_image.setVisibility(View.VISIBLE);
                        ImageLoaderImpl.getInstance().display(imgPath,iv_image, R.drawable.shape_default_bg_c);
                    }else {
                        iv_image.setVisibility(View.GONE);
                    }
                }else {
                    iv_image.setVisibility(View.GONE);
                }
                tv_title.setText(orderItem.name);
                tv_price_unit.setText(StringUtil.changTVsize("¥"+orderItem.price,0.923f));
                tv_type.setText(setTypeColor(orderItem.class_name));
                tv_count.setText("x"+orderItem.quantity);
            }
        }
    }

    /**
     * 商品数量不少于2时显示多张图片
     */
    private class ViewHolder extends com.norvavel.sxyx.base.VH implements View.OnClickListener {
        LinearLayout ll_content=$(R.id.ll_content);
        TextView tv_contract=$(R.id.tv_contract);
        TextView tv_status=$(R.id.tv_status);
        TextView tv_count_total=$(R.id.tv_count_total);
        TextView tv_price_total=$(R.id.tv_price_total);
        RelativeLayout rl_delete=$(R.id.rl_delete);
        TextView tv_delete=$(R.id.tv_delete);
        RecyclerView rv_images=$(R.id.rv_images);
        ImageAdapter adapter;

        /**
         * Each holder creates its own thumbnail adapter once, then reuses it for every order bound
         * to the holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rv_images.setNestedScrollingEnabled(false);
            rv_images.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new ImageAdapter();
            rv_images.setAdapter(adapter);

            // Unlike the single layout, only the delete button and content area are wired; the
            // item view itself gets no listener.
            tv_delete.setOnClickListener(this);
            ll_content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            OrderSupplyListResponse.OrderSupplyListInfo data = (OrderSupplyListResponse.OrderSupplyListInfo) itemView.getTag();
            switch (v.getId()){
                case R.id.tv_delete:
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(getAdapterPosition(),data.id);
                    }
                    break;
                default:
                    MyOrderSupplyDetailsActivity.start(itemView.getContext(),data.id);
            }

        }

        @Override
        public void bindData(Object data) {
            OrderSupplyListResponse.OrderSupplyListInfo info = (OrderSupplyListResponse.OrderSupplyListInfo) data;
            itemView.setTag(info);
            tv_contract.setText(itemView.getContext().getString(R.string.order_purchase_code)+info.purchase_code);
            tv_status.setText(info.status);
            tv_count_total.setText(itemView.getContext()
                    .getString(R.string.order_total_count, info.pur_type, info.pur_count));
            tv_price_total.setText(StringUtil.changTVsize("¥"+info.pur_price,0.857f));


            if (ifShowDel(info.status)){
                rl_delete.setVisibility(View.VISIBLE);
            }else {
                rl_delete.setVisibility(View.GONE);
            }

            // Takes the first image of each product and skips products with no images, so the
            // strip can be shorter than the product count; for three products where one has no
            // images, two thumbnails show. Paths are not checked for emptiness here.
            List<String> paths = new ArrayList<>();
            for (OrderSupplyListResponse.OrderSupplyInfo orderItem : info.pur_product) {
                if (orderItem.img!=null&&orderItem.img.size()>0){
                    paths.add(orderItem.img.get(0));
                }
            }
            adapter.setData(paths);
        }
    }

    /**
     * 图片列表
     */
    private class ImageAdapter extends RecyclerView.Adapter<com.norvavel.sxyx.base.VH> implements View.OnClickListener {
        /**
         * Null until setData runs; getItemCount treats null as empty.
         */
        List<String> list;
        void setData(List<String> list){
            this.list=list;
            notifyDataSetChanged();
        }
        @Override
        public com.norvavel.sxyx.base.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every thumbnail uses the adapter itself as its click listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_supply_iamges, parent, false);
            view.setOnClickListener(this);
            // Inside ImageAdapter, ViewHolder names its own nested class, not the enclosing
            // adapter's multi-product holder.
            return new ViewHolder(view);
        }

        /**
         * Forwards the tap to the view two parents above the thumbnail (the parent of the images
         * RecyclerView), so tapping a picture acts like tapping that container and reaches its
         * click listener.
         */
        @Override
        public void onClick(View v) {
            ((View)(v.getParent().getParent())).performClick();
        }

        @Override
        public void onBindViewHolder(com.norvavel.sxyx.base.VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends com.norvavel.sxyx.base.VH {
            RoundedImageView iv_image=$(R.id.iv_image);

            ViewHolder(View view) {
                super(view);
            }

            @Override
            public void bindData(Object data) {
                // The item is cast to String; any other type throws, and onBindViewHolder catches
                // and prints the exception.
                ImageLoaderImpl.getInstance().display(
                        ((String) data), iv_image, R.drawable.shape_default_bg_c);
            }
        }
    }
}
