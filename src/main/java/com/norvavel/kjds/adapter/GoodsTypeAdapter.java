/*
 * Shows a list of goods categories with one selected title at a time and reports each change of
 * selection through OnItemClick. selPositon holds the selected index, and pre holds the TextView
 * currently marked as selected. Binding the row at selPositon, or tapping any row, goes through
 * select, which moves the highlight and fires the callback. setSelPositon rebinds every row, so
 * the newly chosen row selects itself while binding.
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
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.GoodsTypeBean;

import java.util.List;

public class GoodsTypeAdapter extends RecyclerView.Adapter<VH> {
    private Context context;
    private List<GoodsTypeBean> list;
    private OnItemClick onItemClick;
    /**
     * Defaults to 0, so the first row is selected and reported when it first binds.
     */
    private int selPositon;
    /**
     * Compared by identity with a holder's title, so the view that is already selected is not
     * selected again.
     */
    private TextView pre;

    public GoodsTypeAdapter(Context context) {
        this.context = context;
    }


    public void setData(List<GoodsTypeBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_type, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        try {
            // With no payloads, the RecyclerView base method falls through to the two-argument
            // onBindViewHolder for a full bind. Otherwise the payloads go straight to select and
            // the title text is left as it is.
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.select(payloads);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        try {
            // A failing bind, such as one with a null list, is printed and swallowed, and the row
            // keeps its previous content.
            holder.bindData(list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }


    public void setSelPositon(int selPositon) {
        this.selPositon = selPositon;
        notifyDataSetChanged();
    }

    private class ViewHolder extends VH implements View.OnClickListener {
        TextView tv_title;

        ViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_title.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // The tag holds the bean stored by bindData.
            select(itemView.getTag());

        }


        @Override
        public void bindData(Object object) {
            itemView.setTag(object);
            GoodsTypeBean bean = (GoodsTypeBean) object;
            tv_title.setText(bean.getName());
            // Example: with selPositon at 2, binding row 2 marks its title and calls select, which
            // reports row 2 unless this view is already pre.
            if (selPositon == getAdapterPosition()) {
                tv_title.setSelected(true);
                select(bean);
            } else {
                tv_title.setSelected(false);
                // A recycled view that was selected for another row drops out of pre, so a later
                // select on it is not treated as a repeat.
                if (pre == tv_title) {
                    pre = null;
                }
            }
        }


        /**
         * onItemClick must be set before the selected row first binds, because this method calls
         * it with no null check.
         */
        public void select(Object object) {
            // Re-selecting the same view does nothing, so the callback never fires twice in a row
            // for one view. A recycled view that is bound to another item is cleared from pre.
            if (pre != tv_title) {
                tv_title.setSelected(true);
                if (pre != null) {
                    pre.setSelected(false);
                }
                // Recorded so that a later full rebind marks this row again.
                selPositon = getAdapterPosition();
                pre = tv_title;
                onItemClick.onItemClick(getAdapterPosition(), (GoodsTypeBean) object);
            }
        }


    }


    public interface OnItemClick {
        void onItemClick(int position, GoodsTypeBean bean);
    }
}
