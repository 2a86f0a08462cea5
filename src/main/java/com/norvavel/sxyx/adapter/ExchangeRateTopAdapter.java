/*
 * Shows a list of exchange-rate quotes, one card per entry, with name, price, change rate and
 * change amount, and tints each card by the sign of the change. setData replaces the list and
 * redraws, while onCreateViewHolder also captures the context that bindData later uses to load the
 * background drawables.
 */
package com.norvavel.sxyx.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ExchangeTopBean;

import java.text.DecimalFormat;
import java.util.List;

public class ExchangeRateTopAdapter extends RecyclerView.Adapter<VH> {
    private List<ExchangeTopBean.DataBean> list;

    /**
     * Set in onCreateViewHolder; bindData depends on it, so it holds a value only once a holder
     * has been created.
     */
    private Context context;

    public void setData(List<ExchangeTopBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        return new topHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exchangerate_top, viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int i) {
        // Every holder created here is a topHolder, so the check passes for this adapter's own
        // holders.
        if(vh instanceof topHolder){
            vh.bindData(list.get(i));
        }
    }



    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class topHolder extends VH {

        private LinearLayout ll_module;

        private TextView tv_name;

        private TextView tv_price;

        private TextView tv_change_rate;

        private TextView tv_change_amount;

        public topHolder(@NonNull View itemView) {
            super(itemView);
            ll_module = itemView.findViewById(R.id.ll_module);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_change_rate = itemView.findViewById(R.id.tv_change_rate);
            tv_change_amount = itemView.findViewById(R.id.tv_change_amount);
        }

        @Override
        public void bindData(Object object) {
            ExchangeTopBean.DataBean dataBean = (ExchangeTopBean.DataBean) object;
            tv_name.setText(dataBean.getName());
            tv_price.setText(dataBean.getPrice());
            // The change rate is shown as given with a percent sign appended, e.g. 1.5 becomes
            // "1.5%".
            tv_change_rate.setText(dataBean.getChange_rate()+"%");
            // The pattern drops trailing zeros and prints up to eleven decimals without grouping,
            // e.g. -1.2500 becomes "-1.25" and 12.0 becomes "12".
            DecimalFormat df = new DecimalFormat("######.###########");
            tv_change_amount.setText(df.format(dataBean.getChange_amount()));
            // Positive changes get the red background, while zero and negative changes both get
            // the green one.
            if(dataBean.getChange_amount() > 0){
                ll_module.setBackground(context.getResources().getDrawable(R.drawable.exchange_rate_red));
            }else if(dataBean.getChange_amount() == 0){
                ll_module.setBackground(context.getResources().getDrawable(R.drawable.exchange_rate_green));
            }else{
                ll_module.setBackground(context.getResources().getDrawable(R.drawable.exchange_rate_green));
            }
        }
    }

}
