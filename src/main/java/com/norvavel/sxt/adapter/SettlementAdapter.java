/*
 * Renders settlement records in a RecyclerView, one row per SettlementResponse. setData replaces
 * the list and redraws. onCreateViewHolder keeps the parent's Context, which bindData later uses
 * to read the tail-number string. bindData picks the amount, rate and icon from the record's
 * result code and the app's language flag, then builds the bank line and the settled amount with
 * its currency symbol.
 */
package com.norvavel.sxt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.SettlementResponse;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.base.VH;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SettlementAdapter extends RecyclerView.Adapter<VH> {


    private List<SettlementResponse> list;
    /**
     * Set in onCreateViewHolder, and RecyclerView always creates a holder before binding it, so
     * bindData sees it non-null.
     */
    private Context context;

    public void setData(List<SettlementResponse> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sxt_item_ettlement, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        try {
            // A wrong element type or a failure inside bindData is printed and skipped, leaving
            // the row's earlier content.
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
        TextView tv_title = $(R.id.tv_title);
        TextView tv_price = $(R.id.tv_price);
        TextView tv_time = $(R.id.tv_time);
        TextView tv_rate = $(R.id.tv_rate);
        TextView tv_yuan = $(R.id.tv_yuan);
        TextView tv_bank = $(R.id.tv_bank);
        View view_line = $(R.id.view_line);

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
        }

        @Override
        public void bindData(final Object data) {
            itemView.setTag(data);
            SettlementResponse response = (SettlementResponse) data;
            // Only the code "0" counts as done, and a null code goes to the else branch because
            // the literal is the receiver.
            if ("0".equals(response.getCode())) {//处理成功
                tv_yuan.setText(String.format("\u00A5%s", response.getRmb_amount()));
                tv_rate.setText(response.getRate());
                // The icon depends on both the outcome and the app's language flag, so each of the
                // four combinations sets its own image.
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
            // The bank line reads bank name, coin name in parentheses, the tail_number text, then
            // the last digits. For example, name "B", coin "USD" and digits "1234" give "B(USD)"
            // followed by the tail_number text and "1234".
            String coinName = "(" + response.getCoin_name() + ")";
            String tailNumber = context.getResources().getString(R.string.tail_number) + response.getBank_account_no_end();
            tv_bank.setText(bank_name + coinName + tailNumber);
            tv_time.setText(response.getTime());
            // Currency.getInstance throws on a null or unknown coin code; the amount is then
            // shown without a symbol.
            String symbol;
            try {
                symbol = Currency.getInstance(response.getCoin_code()).getSymbol(Locale.CHINA);
            } catch (RuntimeException e) {
                symbol = "";
            }
            tv_price.setText(String.format("%s%s", symbol, response.getSettle_amount()));

        }
    }
}
