/*
 * Shows one of four kinds of pick list in a RecyclerView, chosen by the type passed to the
 * constructor: 1 currencies, 2 bank cards, 3 companies, anything else banks. onCreateViewHolder
 * picks a holder and layout from that type. onBindViewHolder hands the item at each position to
 * the holder's bindData, which stores it as the row's tag and fills the views. A tap reads the tag
 * back and passes it to the single OnItemClickListener, using the overload that matches the
 * holder's bean class. Each holder casts its item to one bean class; a wrong class throws in
 * bindData and onBindViewHolder only prints it.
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
import com.norvavel.sxt.bean.SXTBankSelCardResponse;
import com.norvavel.sxt.bean.SXTBankSelRespnose;
import com.norvavel.sxt.bean.SXTCompanyResponse;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class BankCoinAdapter extends RecyclerView.Adapter<VH> {

    /**
     * Taken from the parent in each onCreateViewHolder call; BankCardViewHolder reads it to load
     * the tail-number string, so it is set before any row is bound.
     */
    private Context mContext;
    /**
     * Read again inside the holders when they are built and bound, not only when the layout is
     * picked.
     */
    private int type;

    //1是币种，2是银行卡，3是公司，其他是银行
    public BankCoinAdapter(int type) {
        this.type = type;
    }

    /**
     * Untyped list shared with all holders, which read its size to tell whether a row is the last
     * one; null gives zero rows.
     */
    private List list;

    /**
     * Keeps the caller's list reference and redraws every row with notifyDataSetChanged.
     */
    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // Type 1 and the default bank case both use ViewHolder but with different layouts; type 3
        // reuses the currency layout with CompanyViewHolder.
        if (type == 2) {
            return new BankCardViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.sxt_item_bank_card, parent, false));
        }else if (type == 1){
            return new ViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.sxt_item_coin, parent, false));
        } else if (type == 3){
            return new CompanyViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.sxt_item_coin, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.sxt_item_bank, parent, false));
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        // An exception from a bad cast or field access is printed, and the recycled row keeps
        // whatever its views last showed.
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


    /**
     * Row for currencies (type 1) and for banks (any type other than 1, 2 or 3).
     */
    private class  ViewHolder extends VH implements View.OnClickListener {

        ImageView iv_icon;
        TextView tv_name;
        View view_line;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = $(R.id.tv_name);
            view_line = $(R.id.view_line);
            // The icon view is looked up only for type 0; for type 1 it stays null, and the type 1
            // branch of bindData never touches it.
            if (type == 0){
                iv_icon = $(R.id.iv_icon);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null){
                onItemClickListener.onItemClick((SXTBankSelRespnose) itemView.getTag());
            }
        }

        @Override
        public void bindData(Object data) {
            // The bean goes into the view tag so onClick can hand the same object to the listener
            // without tracking a position.
            itemView.setTag(data);
            SXTBankSelRespnose response = (SXTBankSelRespnose) data;
            if (type == 1){
                // Currency rows show the value and the id in full-width brackets, e.g. value "A"
                // and id "7" give "A（7）".
                tv_name.setText(String.format("%s（%s）",response.getValue(),response.getId()));
            }else{
                tv_name.setText(response.getValue());
                ImageLoaderImpl.getInstance().displayNoCrop(response.getLogo_pic(),iv_icon);
            }
            // The divider is hidden only on the last row; it is set in both branches because
            // recycled views keep their earlier visibility.
            if (getAdapterPosition()  == (list.size() - 1)){
                view_line.setVisibility(View.GONE);
            }else{
                view_line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Single listener shared by all holders; while it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    private class BankCardViewHolder extends VH implements View.OnClickListener {
        TextView tv_bank_name;
        TextView tv_bank_number;
        View view_line;
        ImageView iv_bank_head;


        public BankCardViewHolder(View itemView) {
            super(itemView);
            tv_bank_name = $(R.id.tv_bank_name);
            tv_bank_number = $(R.id.tv_bank_number);
            view_line = $(R.id.view_line);
            iv_bank_head = $(R.id.iv_bank_head);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null){
                onItemClickListener.onItemClick((SXTBankSelCardResponse) itemView.getTag());
            }
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            SXTBankSelCardResponse response = (SXTBankSelCardResponse) data;
            // Bank name followed by the coin name in full-width brackets.
            tv_bank_name.setText(String.format("%s（%s）",response.getBankName(),response.getCoinName()));
            // Account numbers longer than four characters show only their last four, e.g.
            // "6222001234" has length 10, and substring(6, 10) gives "1234" after the tail-number
            // label; four or fewer characters are shown whole, and null shows only the label.
            if (response.getBankAccountNo() != null) {
                if (response.getBankAccountNo().length() > 4){
                    int i = response.getBankAccountNo().length();
                    String s = response.getBankAccountNo().substring(i - 4, i);
                    tv_bank_number.setText(String.format(String.format(mContext.getResources().getString(R.string.tail_number)+"%s",s)));
                }else {
                    tv_bank_number.setText(String.format(String.format(mContext.getResources().getString(R.string.tail_number)+"%s",response.getBankAccountNo())));
                }
            }else
                tv_bank_number.setText(String.format(mContext.getResources().getString(R.string.tail_number)));
            ImageLoaderImpl.getInstance().displayNoCrop(response.getLogo_pic(),iv_bank_head);
            if (getAdapterPosition()  == (list.size() - 1)){
                view_line.setVisibility(View.GONE);
            }else{
                view_line.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Company rows reuse the currency layout, and bindData sets only the trade name and the
     * divider.
     */
    private class CompanyViewHolder extends VH implements View.OnClickListener {

        ImageView iv_icon;
        TextView tv_name;
        View view_line;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            tv_name = $(R.id.tv_name);
            view_line = $(R.id.view_line);
            if (type == 0){
                iv_icon = $(R.id.iv_icon);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null){
                onItemClickListener.onItemClick((SXTCompanyResponse) itemView.getTag());
            }
        }

        @Override
        public void bindData(Object data) {
            itemView.setTag(data);
            SXTCompanyResponse response = (SXTCompanyResponse) data;
            tv_name.setText(response.getTrade_name());
            if (getAdapterPosition()  == (list.size() - 1)){
                view_line.setVisibility(View.GONE);
            }else{
                view_line.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * One overload per bean class; each holder calls the one matching the class it casts its tag
     * to, so an implementation must supply all three.
     */
    public interface OnItemClickListener {
        void onItemClick(SXTBankSelRespnose bean);


        void onItemClick(SXTCompanyResponse bean);

        void onItemClick(SXTBankSelCardResponse bean);
    }
}
