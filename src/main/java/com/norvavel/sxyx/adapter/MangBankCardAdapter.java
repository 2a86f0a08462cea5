/*
 * Lists the user's bank cards, showing each card number only as its last four digits, with an
 * unbind control on every row. A tap on unbind passes the card's id to the listener registered
 * with setOnItemClick. setData replaces the whole list and redraws every row.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BankCardListInfo;

import java.util.ArrayList;
import java.util.List;

public class MangBankCardAdapter extends RecyclerView.Adapter<VH> {
    /**
     * Starts as an empty list, so getItemCount works before setData is called.
     */
    private List<BankCardListInfo.DataBean> dataBeans = new ArrayList<>();
    /**
     * Must be set before the first unbind tap, since the row listener calls it directly.
     */
    private onItemClick click;

    public void setOnItemClick(onItemClick click) {
        this.click = click;
    }

    public void setData(List<BankCardListInfo.DataBean> dataBeans) {
        // Keeps the caller's list reference and refreshes every row.
        this.dataBeans = dataBeans;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MangeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mangebankcard, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder instanceof MangeViewHolder) {
            ((MangeViewHolder) holder).bindData(dataBeans.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    class MangeViewHolder extends VH {

        private TextView tv_card_number;
        private TextView tv_unbind;
        private BankCardListInfo.DataBean dataBean;

        public MangeViewHolder(View itemView) {
            super(itemView);
            tv_card_number = itemView.findViewById(R.id.tv_card_number);
            tv_unbind = itemView.findViewById(R.id.tv_unbind);
        }

        @Override
        public void bindData(Object obj) {
            dataBean = (BankCardListInfo.DataBean) obj;
            // For example, "12345678" shows the tail label followed by "5678" inside parentheses.
            // A null number, or one shorter than four characters, shows an empty string.
            if (dataBean.getCardnumber() != null) {//获取账号中尾号
                if (dataBean.getCardnumber().length() >= 4) {
                    String lastFour = dataBean.getCardnumber().substring(dataBean.getCardnumber().length() - 4, dataBean.getCardnumber().length());
                    tv_card_number.setText("(" + itemView.getContext().getString(R.string.tail_number) + lastFour + ")");
                } else if (dataBean.getCardnumber().length() < 4) {
                    tv_card_number.setText("");
                }
            } else {
                tv_card_number.setText("");
            }

            // The listener is reattached on each bind and reads the dataBean field when tapped, so
            // a recycled row reports the card bound to it most recently.
            tv_unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.onClick(dataBean.getId());
                }
            });
        }
    }

    public interface onItemClick {
        void onClick(int cardid);
    }
}
