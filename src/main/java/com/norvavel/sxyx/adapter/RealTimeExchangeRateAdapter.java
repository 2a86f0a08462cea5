/*
 * Lists real-time exchange rates, showing name, price, code, time, change rate with a "%" suffix
 * and a formatted change amount. The sign of the change amount picks the arrow icon and the color
 * of both change fields, with zero treated as a rise. setData replaces the list and redraws every
 * row.
 */
package com.norvavel.sxyx.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ExchangeTopBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时汇率item
 */
public class RealTimeExchangeRateAdapter extends RecyclerView.Adapter <VH> {
    /**
     * Starts empty so getItemCount can call size() before setData; setData therefore needs a
     * non-null list.
     */
    private List<ExchangeTopBean.DataBean> dataBean = new ArrayList<>();

    public void setData(List<ExchangeTopBean.DataBean> data){
        this.dataBean = data;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RateHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_realtime_exchangerate,parent,false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder instanceof RateHolder){
            holder.bindData(dataBean.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataBean.size();
    }

    public class RateHolder extends VH{
        private TextView tv_name,tv_price,tv_change_rate,tv_code,tv_time,tv_change_amount;
        private ImageView iv_change;

        public RateHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_change_rate = itemView.findViewById(R.id.tv_change_rate);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_change_amount = itemView.findViewById(R.id.tv_change_amount);
            iv_change = itemView.findViewById(R.id.iv_change);
        }

        @Override
        public void bindData(Object data) {
            // This local variable shadows the adapter's list field of the same name.
            ExchangeTopBean.DataBean dataBean = (ExchangeTopBean.DataBean) data;
            tv_name.setText(dataBean.getName());
            tv_price.setText(dataBean.getPrice());
            // The rate is shown as received, with "%" appended and no rounding.
            tv_change_rate.setText(dataBean.getChange_rate()+"%");
            tv_code.setText(dataBean.getCode());
            tv_time.setText(dataBean.getTime());
            // The pattern keeps at most 11 fraction digits without trailing zeros, and it has no
            // minimum integer digit: 1.50 prints as "1.5", 0.05 as ".05" and -0.123 as "-.123".
            DecimalFormat df = new DecimalFormat("######.###########");
            tv_change_amount.setText(df.format(dataBean.getChange_amount()));

            // 涨：红色，跌：绿色
            if (dataBean.getChange_amount() >= 0) {
                iv_change.setBackgroundResource(R.mipmap.hl_rise);
                tv_change_rate.setTextColor(Color.parseColor("#F8645E"));
                tv_change_amount.setTextColor(Color.parseColor("#F8645E"));
            } else if (dataBean.getChange_amount() < 0) {
                iv_change.setBackgroundResource(R.mipmap.hl_fall);
                tv_change_rate.setTextColor(Color.parseColor("#3ABC98"));
                tv_change_amount.setTextColor(Color.parseColor("#3ABC98"));
            }
        }
    }
}
