/*
 * Shows a ranked list of counts grouped either by phone model or by region, chosen once through
 * the constructor. setData swaps in a raw list whose elements are cast to PhoneStatisticsResponse
 * when bound. Each row shows the name and count, a medal for the first three positions or a rank
 * number after that, and a trend icon picked from the compare value.
 */
package com.norvavel.sxyx.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.bean.PhoneStatisticsResponse;

import java.util.List;

public class PhoneStatisticsAdapter extends RecyclerView.Adapter<com.norvavel.sxyx.base.VH> {

    /**
     * Only 0 selects the model name; any other value shows the region.
     */
    private int type;//0是机型，1是地区
    /**
     * Raw list: an element that is not a PhoneStatisticsResponse fails its cast in bindData, and
     * onBindViewHolder catches and prints that exception.
     */
    private List mList;

    public PhoneStatisticsAdapter(int type) {
        this.type = type;
    }

    public void setData(List list){
        mList = list;
        notifyDataSetChanged();
    }
    @Override
    public com.norvavel.sxyx.base.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_statistics,parent,false));
    }

    @Override
    public void onBindViewHolder(com.norvavel.sxyx.base.VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private class ViewHolder extends com.norvavel.sxyx.base.VH{

        private TextView tv_model,tv_count,tv_ranking;
        private ImageView iv_icon,iv_lift;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_ranking = itemView.findViewById(R.id.tv_ranking);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_lift = itemView.findViewById(R.id.iv_lift);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            PhoneStatisticsResponse bean = (PhoneStatisticsResponse) data;
            tv_model.setText(type == 0 ? bean.getModel() : bean.getRegion());
            tv_count.setText(""+bean.getCount());
            // The rank comes from the row's adapter position, not from the data. Positions 0, 1
            // and 2 get the gold, silver and bronze icons; position 4 hides the icon and shows
            // "5".
            switch (getAdapterPosition()){
                case 0:
                    iv_icon.setVisibility(View.VISIBLE);
                    iv_icon.setImageResource(R.mipmap.gold_medal);
                    break;
                case 1:
                    iv_icon.setVisibility(View.VISIBLE);
                    iv_icon.setImageResource(R.mipmap.silver_medal);
                    break;
                case 2:
                    iv_icon.setVisibility(View.VISIBLE);
                    iv_icon.setImageResource(R.mipmap.bronze_medal);
                    break;
                default:
                    iv_icon.setVisibility(View.GONE);
                    tv_ranking.setText(""+(getAdapterPosition() + 1));
                    break;
            }
            // Compare 0, 1 and 2 map to the fair, up and down icons; any other value leaves the
            // icon as it was.
            switch (bean.getCompare()){
                case 0:
                    iv_lift.setImageResource(R.mipmap.fair);
                    break;
                case 1:
                    iv_lift.setImageResource(R.mipmap.up);
                    break;
                case 2:
                    iv_lift.setImageResource(R.mipmap.down);
                    break;
            }
        }
    }
}
