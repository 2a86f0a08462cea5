/*
 * Shows FoodBean entries as swipeable RecyclerView rows with name, price and an AddWidget.
 * bindData keeps each row's bean as the item view's tag, and the click handler reads it back from
 * there. The OnAddClick given to setOnAddClick is shared by every row's AddWidget and by the
 * delete button, which zeroes the item's count and reports it through onSubClick.
 */
package com.norvavel.kdb.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.kdb.widget.store.AddWidget;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.sxyx.base.VH;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

public class SCBottomSotreAdapter extends RecyclerView.Adapter<VH> {

    private List<FoodBean> list;
    private AddWidget.OnAddClick onAddClick;

    public SCBottomSotreAdapter() {
    }

    /**
     * Keeps the caller's list by reference and redraws every row; null is accepted and shows no
     * rows.
     */
    public void setData(List<FoodBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_item_dialog_bottom, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A bind that throws is logged and swallowed, so that row keeps whatever it showed before.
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
        TextView car_name = $(R.id.car_name);
        TextView car_price = $(R.id.car_price);
        AddWidget car_addwidget = $(R.id.car_addwidget);
        TextView btn_delete_item = $(R.id.btn_delete_item);
        SwipeMenuLayout swipeMenuLayout = $(R.id.swipeMenuLayout);

        public ViewHolder(View itemView) {
            super(itemView);
            btn_delete_item.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            FoodBean foodBean = (FoodBean) itemView.getTag();
            switch (v.getId()) {
                case R.id.btn_delete_item:
                    // Deleting sets the count straight to zero instead of stepping it down, closes
                    // the swipe menu, and reports through onSubClick only when a listener has been
                    // set.
                    foodBean.setSelectCount(0);
                    swipeMenuLayout.quickClose();
                    if (onAddClick != null) {
                        onAddClick.onSubClick(foodBean);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void bindData(Object object) {
            itemView.setTag(object);
            FoodBean foodBean = (FoodBean) object;
            car_name.setText(foodBean.getName());
            car_price.setText(String.format("¥%s", foodBean.getPrice()));
            // The listener is read at bind time, so calling setOnAddClick after rows are bound
            // reaches those rows only once they are bound again.
            car_addwidget.setData(onAddClick, foodBean);
        }

    }

    public void setOnAddClick(AddWidget.OnAddClick onAddClick) {

        this.onAddClick = onAddClick;
    }
}
