/*
 * Shows a paged list of GoodsBean cards, each with title, price, sales count and picture. Tapping
 * a card opens that goods' detail screen, with rapid repeat taps ignored. Each bean is stored as
 * the card's tag in bindData and read back in onClick. Paging runs through BaseLoadMoreAdapter,
 * with addData appending a page or reporting an empty one.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.utils.UIHelper;

import java.util.List;

public class KJDSGoodsListAdapter extends BaseLoadMoreAdapter<VH> {

    /**
     * The constructor context is used for inflation, string formatting and image loading.
     */
    private Context context;

    /**
     * Holds the reference given to setData, which addData appends to, so it must be non-null and
     * mutable before paging.
     */
    private List<GoodsBean> mList;

    public KJDSGoodsListAdapter(Context context){
        this.context=context;
    }

    public void setData(List<GoodsBean> mList){
        this.mList=mList;
        notifyDataSetChanged();
    }


    public void addData(List<GoodsBean> list) {
        if (list == null || list.size() == 0) {
            // A null or empty page adds nothing and completes loading with the true flag.
            notifyLoadMoreCompleted(true);
        } else {
            int currCount = mList.size();
            mList.addAll(list);
            // Insertion is reported from currCount, the first appended index.
            notifyItemRangeInserted(currCount, list.size());
            notifyLoadMoreCompleted();
        }
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context
        ).inflate(R.layout.item_home_goods_like_info,parent,false));
    }

    @Override
    protected void onBindViewHolderImpl(@NonNull VH holder, int position) {

        try{
            // A null list, a cast failure or a loader error is printed and swallowed, leaving the
            // card's previous contents.
            holder.bindData(mList.get(position));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCountImpl() {
        return mList==null?0:mList.size();
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        return 0;
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title = $(R.id.tv_title),
                tv_price = $(R.id.tv_price),
                tv_pay_number = $(R.id.tv_pay_number);
        ImageView iv_icon = $(R.id.iv_icon);


        public ViewHolder(View itemView) {
            super(itemView);
            // square image: half of the screen width minus margins
            int width = ((WindowManager) itemView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()-80;
            // Example: a 1080 px display gives 1000, and width/2 is integer division done before
            // the widening, so w becomes 500 and an odd width drops its half pixel.
            double w=width/2;
            iv_icon.getLayoutParams().height=(int) w;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // UIHelper.isFastDoubleClick filters out taps that come too soon after the previous
            // one.
            if (UIHelper.isFastDoubleClick())
                return;

            GoodsBean bean= (GoodsBean) itemView.getTag();
            KJDSGoodsDetailAct.start(itemView.getContext(),bean.getId());

        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            GoodsBean bean= (GoodsBean) data;
            tv_title.setText(bean.getTitle());
            tv_price.setText(bean.getPrice());
            // The sales count is formatted into the pay_number string resource.
            tv_pay_number.setText(context.getString(R.string.pay_number, bean.getSells()));

            // When pics is null the image request is skipped.
            if (bean.getPics()!=null)
            ImageLoaderImpl.getInstance().display(context,bean.getPics(),iv_icon);


        }
    }
}
