/*
 * Lists the ShoppingCartBean.DataBean items of an order, showing title, attributes, price,
 * quantity and first picture. Tapping an item opens its goods detail screen, with rapid repeat
 * taps ignored. bindData stores each bean as the item's tag, and onClick reads it back from there.
 * The list comes from the constructor or from the package-private setData.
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
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.utils.UIHelper;

import java.util.List;

public class KJDSOrderAdapter extends RecyclerView.Adapter<VH> {

    private Context context;
    /**
     * A raw list whose elements are cast to ShoppingCartBean.DataBean when bound and when clicked.
     */
    private List    list;

    public KJDSOrderAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }


    /**
     * Package-private, so only classes in this adapter package can swap the list.
     */
    void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context
        ).inflate(R.layout.item_order_kjds, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding errors, such as a wrong element type or an empty picture list, are printed and
        // swallowed.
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
        TextView tv_title = $(R.id.tv_title),
                tv_price = $(R.id.tv_price),
                tv_content = $(R.id.tv_content),
                tv_count = $(R.id.tv_count);
        RoundedImageView iv_icon = $(R.id.iv_icon);


        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (UIHelper.isFastDoubleClick())
                return;

           // The tag is set in bindData, so a bound item always has a bean here.
           ShoppingCartBean.DataBean bean= (ShoppingCartBean.DataBean) itemView.getTag();

            KJDSGoodsDetailAct
                    .start(itemView.getContext(),bean.getId());



        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            ShoppingCartBean.DataBean bean= (ShoppingCartBean.DataBean) data;

            tv_title.setText(bean.getTitle());
            tv_content.setText(bean.getAttrs());
            tv_price.setText(bean.getPrice());
            // Example: a num of 3 displays "x3".
            tv_count.setText(String.format("x%s" ,bean.getNum()));
            if (bean.getPics()!=null)
            ImageLoaderImpl.getInstance().display(context,bean.getPics().get(0),iv_icon);

        }
    }
}
