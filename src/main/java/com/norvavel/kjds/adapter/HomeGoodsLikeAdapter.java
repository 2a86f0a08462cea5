/*
 * Lists goods for either the home screen or search results, choosing the row layout from the type
 * passed to the constructor. Both layouts share the same view ids and the same binding code. Each
 * row shows a title, a price, a formatted sales count and a picture whose height is set to half
 * the screen width less a margin. Tapping a row opens the goods detail screen for the bean stored
 * in the row's tag. setData replaces the list and addData appends a page to it.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.utils.UIHelper;

import java.util.List;

public class HomeGoodsLikeAdapter extends RecyclerView.Adapter<VH> {
    public static final int HOME_TYPE = 1;
    public static final int SEARCH_TYPE = 2;
    private List<GoodsBean> mList;
    private Context context;
    /**
     * HOME_TYPE selects the home layout. Any other value, including SEARCH_TYPE, selects the
     * search layout.
     */
    private int type;

    public HomeGoodsLikeAdapter(Context context,int type) {
        this.type = type;
        this.context = context;
    }

    public void setData(List<GoodsBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<GoodsBean> list) {
        // mList must be set first. The inserted range starts at the old size, so 10 existing items
        // plus 5 new ones notifies positions 10 to 14.
        int size = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(size, list.size());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (type == HOME_TYPE){
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_goods_like_info, parent, false));
        }else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        try {
            // A failing bind is printed and swallowed, and the row keeps its previous content.
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list before setData counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title;
        TextView tv_price;
        TextView tv_pay_number;
        ImageView iv_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_price = $(R.id.tv_price);
            tv_pay_number = $(R.id.tv_pay_number);
            iv_icon = $(R.id.iv_icon);

            // The height is the display width in pixels minus 80, halved with integer division
            // before widening to double. For example, a width of 1080 gives (1080 − 80) / 2 = 500,
            // and a width of 1081 also gives 500.
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            double width = (wm.getDefaultDisplay().getWidth() - 80)/2;
            ViewGroup.LayoutParams params = iv_icon.getLayoutParams();
            params.height = (int) width;
            iv_icon.setLayoutParams(params);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped so the detail screen opens only once.
            if (UIHelper.isFastDoubleClick()){
                return;
            }
            GoodsBean tag = (GoodsBean) itemView.getTag();
            KJDSGoodsDetailAct.start(itemView.getContext(),tag.getId());
        }


        @Override
        public void bindData(Object object) {
            itemView.setTag(object);
            GoodsBean bean = (GoodsBean) object;
            tv_title.setText(bean.getTitle());
            tv_price.setText(bean.getPrice());
            // The sales count is inserted into the R.string.pay_number format.
            tv_pay_number.setText(context.getString(R.string.pay_number,bean.getSells()));
            // The picture is loaded only when pics is set. Otherwise the image view is not
            // touched.
            if (bean.getPics() != null) {
                ImageLoaderImpl.getInstance().display(context, bean.getPics(), iv_icon);
            }

        }
    }
}
