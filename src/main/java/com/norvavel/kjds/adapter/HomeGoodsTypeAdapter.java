/*
 * Shows GoodsTypeBean entries as icon-and-name tiles, and a tap on a tile opens another screen for
 * that category. Every tile can be forced to one fixed width. bindData stores each bean as the
 * item view's tag, and onClick reads it back from there. The type passed to the constructor picks
 * what a tap does: it either brings the home activity forward with the tapped tile's position, or
 * it opens goods search filtered by the category id.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsSearchActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.bean.GoodsTypeBean;

import java.util.List;

public class HomeGoodsTypeAdapter extends RecyclerView.Adapter<VH>{


    /**
     * A raw list whose elements must be GoodsTypeBean, because bindData casts each one; a wrong
     * element type is caught and printed in onBindViewHolder.
     */
    private List list;
    private Context context;
    /**
     * Only values above zero override the inflated layout width; setWidth does not notify, so it
     * affects only views created after the call.
     */
    private int width;
    /**
     * Only 1 and 0 are acted on in onClick; any other value leaves taps doing nothing.
     */
    private int type;


    public HomeGoodsTypeAdapter(Context context, int width,int type) {
        this.context = context;
        this.width=width;
        this.type=type;
    }

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setWidth(int width){
        this.width=width;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_goods_type_info, parent, false);
        // The width is applied once, at inflation, so recycled views keep the width they were
        // created with.
        if (width>0) view.getLayoutParams().width=width;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // A null list, a cast failure or a loader error is printed and swallowed, so the row is
        // left showing whatever it held before.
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

    private class ViewHolder extends VH implements View.OnClickListener {
        ImageView iv_icon = $(R.id.iv_icon);
        TextView tv_name = $(R.id.tv_name);


        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            GoodsTypeBean bean= (GoodsTypeBean) itemView.getTag();

            if (bean!=null){
                if (type==1){
                    Intent intent=new Intent(itemView.getContext(), KJDSHomeAct.class);
                    // With CLEAR_TOP, an existing home activity in the task has the activities
                    // above it finished rather than getting a new copy stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("position",1);
                    // The key is spelled "selPositon" here, and the receiving side must read that
                    // exact spelling; the value is the tile's current adapter position.
                    intent.putExtra("selPositon",getAdapterPosition());
                    itemView.getContext().startActivity(intent);
                }else if (type==0){
                    // Search is started with an empty keyword and the tapped category's id.
                    KJDSGoodsSearchActivity.start(itemView.getContext(),"",bean.getId());
                }



            }

        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            GoodsTypeBean bean= (GoodsTypeBean) data;
            tv_name.setText(bean.getName());
            ImageLoaderImpl.getInstance().displayCircle(itemView.getContext(),bean.getPic(),iv_icon, R.drawable.shape_default_bg);
        }
    }
}
