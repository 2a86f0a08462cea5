/*
 * Lists goods entries in a load-more list, putting date headers between entries from different
 * days and offering an edit mode with checkboxes. setData replaces the list. addData appends a
 * page and tells BaseLoadMoreAdapter whether loading finished or no more data exists. Each holder
 * keeps its DataBean as the view tag. Content taps open KJDSGoodsDetailAct unless edit mode is on,
 * and delete taps and checkbox changes go to the onAdapterListener, which must be set before rows
 * are used. The check state is stored on each DataBean, so the owner reads the selection through
 * getList.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.baselibrary.widget.RoundedImageView;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.bean.FootPrintBean;
import com.norvavel.kjds.utils.DateUtils;

import java.text.ParseException;
import java.util.List;

public class FootPrintAdapter extends BaseLoadMoreAdapter<VH> {

    private List<FootPrintBean.DataBean> mList;
    /**
     * Read by onClick and bindData. Toggling it through setEditType rebinds every row so the
     * checkboxes show or hide together.
     */
    private boolean isEditType = false;
    private Context context;

    public FootPrintAdapter() {

    }

    public void setData(List<FootPrintBean.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setEditType(boolean isEditType) {
        this.isEditType = isEditType;
        notifyDataSetChanged();
    }


    /**
     * A null or empty page means no more data: notifyLoadMoreCompleted(true) is called and nothing
     * is inserted. Otherwise mList must already be set. For example, with 10 items and a page of
     * 5, insertion is announced starting at adapter position 11, one slot past the list index,
     * which matches the offset that bindData assumes.
     */
    public void addData(List<FootPrintBean.DataBean> mMoreList) {
        if (mMoreList == null || mMoreList.size() == 0) {
            notifyLoadMoreCompleted(true);
            return;
        }
        int position = mList.size();
        mList.addAll(mMoreList);
        notifyItemRangeInserted(position + 1, mMoreList.size());
        notifyLoadMoreCompleted();
    }

    public List<FootPrintBean.DataBean> getList() {
        return mList;
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // The context is captured from the first parent and reused by bindData and onClick, so it
        // is set before any row binds.
        context = parent.getContext();
        return new footprintHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footprint, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class footprintHolder extends VH implements View.OnClickListener {

        private LinearLayout item_content;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_description;
        private TextView tv_goods_price;
        private TextView btn_delete_item;
        private LinearLayout ll_date;
        private TextView tv_date;
        private CheckBox cb_select;


        footprintHolder(@NonNull View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            tv_goods_description = itemView.findViewById(R.id.tv_goods_description);
            tv_goods_price = itemView.findViewById(R.id.tv_goods_price);
            btn_delete_item = itemView.findViewById(R.id.btn_delete_item);
            ll_date = itemView.findViewById(R.id.ll_date);
            tv_date = itemView.findViewById(R.id.tv_date);
            cb_select = itemView.findViewById(R.id.cb_select);

            item_content.setOnClickListener(this);
            btn_delete_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            FootPrintBean.DataBean dataBean = (FootPrintBean.DataBean) itemView.getTag();
            if (id == R.id.item_content) {
                // In edit mode content taps are ignored, so selecting rows never navigates away.
                if (isEditType) return;
                KJDSGoodsDetailAct.start(context, dataBean.getId());
            } else if (id == R.id.btn_delete_item) {
                listener.onDelete(getAdapterPosition(), dataBean);
            }
        }

        @Override
        public void bindData(Object data) {
            FootPrintBean.DataBean dataBean = (FootPrintBean.DataBean) data;
            itemView.setTag(data);
            // The holder is kept out of the recycle pool, so RecyclerView never reuses it for
            // another position.
            setIsRecyclable(false);
            // Only the first picture is shown. An empty pics list throws here, the exception is
            // caught in onBindViewHolderImpl, and the rest of the row stays unbound.
            ImageLoaderImpl.getInstance().display(context, dataBean.getPics().get(0), iv_goods_img);
            tv_goods_description.setText(dataBean.getTitle());
            tv_goods_price.setText(String.format(context.getResources().getString(R.string.goods_price), String.valueOf(dataBean.getPrice())));
            //分割
            if (getAdapterPosition() == 1) {           //第一条一定显示日期卡片，后面的与上一条比较日期
                ll_date.setVisibility(View.VISIBLE);
                checkDate(dataBean);
            } else {
                FootPrintBean.DataBean lastdata = mList.get(getPosition() - 2);
                if (DateUtils.isSameDay(dataBean.getAdddate(), lastdata.getAdddate())) {
                    ll_date.setVisibility(View.GONE); // 和上一个item时间同一天
                } else {
                    ll_date.setVisibility(View.VISIBLE); // 和上一条item时间不是同一天
                    checkDate(dataBean);
                }
            }
            //勾选
            cb_select.setOnCheckedChangeListener(null);
            if (dataBean.isCheck()) {
                cb_select.setChecked(true);
            } else {
                cb_select.setChecked(false);
            }
            if (isEditType) {
                cb_select.setVisibility(View.VISIBLE);
            } else {
                cb_select.setVisibility(View.GONE);
            }
            // The new listener captures this bind's dataBean, so user toggles update the entry now
            // shown and then notify the owner.
            cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataBean.setCheck(isChecked);
                    listener.onCheckChange();
                }
            });
        }

        /**
         * The header shows a relative label for today or yesterday, and otherwise the raw adddate
         * string. If adddate fails to parse, the error is printed and tv_date keeps its previous
         * text.
         */
        private void checkDate(FootPrintBean.DataBean dataBean) {
            try {
                if (DateUtils.IsToday(dataBean.getAdddate())) {
                    tv_date.setText("今天");
                } else if (DateUtils.IsYesterday(dataBean.getAdddate())) {
                    tv_date.setText("昨天");
                } else {
                    tv_date.setText(dataBean.getAdddate());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    private onAdapterListener listener;

    public void setOnAdapterListener(onAdapterListener listerner) {
        this.listener = listerner;
    }

    public interface onAdapterListener {
        void onDelete(int position, FootPrintBean.DataBean dataBean);

        void onCheckChange();
    }
}
