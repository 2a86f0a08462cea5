/*
 * Shows newly listed goods as tiles with a title, a price and a picture, and opens the goods
 * detail screen for the tapped tile. setData takes a raw list whose elements must be GoodsBean.
 * bindData stores each bean as the row view's tag, so the click handler reads the id from the view
 * rather than from the list.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.bean.GoodsBean;
import com.norvavel.kjds.utils.UIHelper;

import java.util.List;

public class HomeGoodsNewAdapter extends RecyclerView.Adapter<VH> {
    private Context context;

    public HomeGoodsNewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Raw list of GoodsBean items, null until setData runs.
     */
    List list;

    void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_goods_new_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        try {
            // A failing bind, such as a wrong element type or a null list, is printed and
            // swallowed.
            holder.bindData(list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title;
        TextView tv_price;
        RoundedImageView iv_icon;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_price = $(R.id.tv_price);
            iv_icon = $(R.id.iv_icon);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped so the detail screen opens only once.
            if (UIHelper.isFastDoubleClick()){
                return;
            }
            // The bean was stored as the tag in bindData, so it always matches the row's current
            // item.
            GoodsBean tag = (GoodsBean) itemView.getTag();
            KJDSGoodsDetailAct.start(itemView.getContext(),tag.getId());
        }


        @Override
        public void bindData(Object object) {
            itemView.setTag(object);
            GoodsBean bean = (GoodsBean) object;
            tv_title.setText(bean.getTitle());
            tv_price.setText(bean.getPrice());
            // The picture is loaded only when pics is set. Otherwise the image view is not
            // touched.
            if (bean.getPics() != null) {
                ImageLoaderImpl.getInstance().display(context, bean.getPics(), iv_icon);
            }

        }
    }
}
