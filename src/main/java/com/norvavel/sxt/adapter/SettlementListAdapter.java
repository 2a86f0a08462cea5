/*
 * Paged list of settlement records whose rows can be swiped open to reveal a delete button. It
 * builds on BaseLoadMoreAdapter and supplies the Impl hooks for count, view type, creation and
 * binding. setData replaces the list, and addData appends a page and reports load-more completion.
 * Rows show status, rate, icon, bank line and amount with its currency symbol. A delete tap goes
 * to the host through OnAdapterListener, together with the record stored as the row's tag.
 */
package com.norvavel.sxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.SettlementResponse;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.UIHelper;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SettlementListAdapter extends BaseLoadMoreAdapter<VH> {
    /**
     * Shared with the caller: addData appends into the same list passed to setData, and getmList
     * returns it. The list must therefore be mutable and set before the first non-empty addData.
     */
    private List<SettlementResponse> mList;
    private Context context;
    private OnAdapterListener onAdapterListener;

    public void setData(List<SettlementResponse> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<SettlementResponse> list) {
        // A null or empty page calls notifyLoadMoreCompleted(true) and leaves the list unchanged.
        if (list == null || list.size() == 0) {
            notifyLoadMoreCompleted(true);
            return;
        }
        int oldSize = mList.size();
        mList.addAll(list);
        // The inserted range starts one past the old size, the same one-slot offset that onClick
        // subtracts before reporting a delete position. For example, 10 old records and 5 new ones
        // notify positions 11 to 15.
        notifyItemRangeInserted(oldSize + 1, list.size());
        notifyLoadMoreCompleted();
    }

    @Override
    protected int getItemCountImpl() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sxt_item_ettlement_list, parent, false));
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, final int position) {
        try {
            holder.bindData(mList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        // Every data row uses a single view type.
        return 0;
    }

    private class ViewHolder extends VH implements View.OnClickListener {

        ImageView iv_icon = $(R.id.iv_icon);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_price = $(R.id.tv_price);
        TextView tv_time = $(R.id.tv_time);
        TextView tv_rate = $(R.id.tv_rate);
        TextView tv_yuan = $(R.id.tv_yuan);
        TextView tv_bank = $(R.id.tv_bank);
        TextView btn_delete_item = $(R.id.btn_delete_item);
        SwipeMenuLayout swipeMenuLayout = $(R.id.swipeMenuLayout);
        public ViewHolder(View view) {
            super(view);
            btn_delete_item.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @SuppressWarnings("ConstantConditions")
        public void onClick(View view) {
            // A tap that UIHelper.isFastDoubleClick flags is dropped before anything else runs.
            if (UIHelper.isFastDoubleClick()) {
                return;
            }
            SettlementResponse tag = (SettlementResponse) itemView.getTag();
            if (view.getId() == R.id.btn_delete_item) {
                // Reports the adapter position minus one, so a holder at adapter position 0 never
                // reports. With no listener set, nothing is reported but the menu still closes.
                if (onAdapterListener != null&&getAdapterPosition()>0) {
                    onAdapterListener.onDelete(getAdapterPosition() - 1, tag);
                }
                // Closes the swipe menu whether or not a delete was reported, so the row does not
                // stay open.
                swipeMenuLayout.quickClose();
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void bindData(final Object data) {
            itemView.setTag(data);
            SettlementResponse response = (SettlementResponse) data;
            // A null code falls to the else branch, since the literal "0" is the receiver.
            if ("0".equals(response.getCode())) {//处理成功
                tv_yuan.setText(String.format("\u00A5%s", response.getRmb_amount()));
                tv_rate.setText(response.getRate());
                if (AppApplication.getInstance().isChinese) {
                    iv_icon.setImageResource(R.mipmap.jh_exchange_settlement);
                } else {
                    iv_icon.setImageResource(R.mipmap.js_done);
                }
            } else {//处理中，或者失败
                tv_yuan.setText("-");
                tv_rate.setText("-");
                if (AppApplication.getInstance().isChinese) {
                    iv_icon.setImageResource(R.mipmap.jh_fail);
                } else {
                    iv_icon.setImageResource(R.mipmap.js_wait);
                }
            }

            String bank_name = response.getBank_name();
            String coinName = "(" + response.getCoin_name() + ")";
            // Reads the tail_number string through the Context captured in onCreateViewHolder.
            String tailNumber = context.getResources().getString(R.string.tail_number) + response.getBank_account_no_end();
            tv_bank.setText(bank_name + coinName + tailNumber);
            tv_time.setText(response.getTime());
            // A missing or unknown coin code shows the amount without a currency symbol.
            String symbol;
            try {
                symbol = Currency.getInstance(response.getCoin_code()).getSymbol(Locale.CHINA);
            } catch (RuntimeException e) {
                e.printStackTrace();
                symbol = "";
            }
            tv_price.setText(String.format("%s%s", symbol, response.getSettle_amount()));
        }
    }


    public interface OnAdapterListener {
        void onDelete(int position, SettlementResponse settlement);

    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }

    public List<SettlementResponse> getmList() {
        return mList;
    }
}
