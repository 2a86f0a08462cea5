/*
 * Lists bank cards followed by one fixed add-card row that opens the add-card screen. The item
 * count is one more than the data size, and getItemViewType marks only the last position as the
 * add row. onCreateViewHolder inflates a layout for each type, and onBindViewHolder fills only
 * card rows. setData swaps the list and redraws all rows.
 */
package com.norvavel.sxt.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.activity.sxt_AddbankCardActivity;
import com.norvavel.sxt.bean.SXTBankResponse;
import com.norvavel.sxyx.util.BankCardTextWatcher;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.List;

public class SXTBankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int BANKCARD_TYPE = 0;
    private final static int ADDCARD_TYPE = 1;
    /**
     * Starts as an empty list, so the adapter shows just the add row before any data arrives.
     */
    private List<SXTBankResponse> dataBean = new ArrayList<>();

    public void setData(List<SXTBankResponse> dataBean) {
        this.dataBean = dataBean;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With two cards the count is 3: positions 0 and 1 are cards and 2 is the add row. With no
        // cards, position 0 is the add row.
        if (position == getItemCount() - 1) {
            return ADDCARD_TYPE;
        }
        return BANKCARD_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches build the same holder class, and the view type tells its constructor which
        // views to look up.
        BankViewHolder holder = null;
        View view = null;
        if (viewType == BANKCARD_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sxt_item_bankcard, parent, false);
            holder =  new BankViewHolder(view,viewType);
        }  else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sxt_item_addbankcard, parent, false);
            holder =  new BankViewHolder(view,viewType);
        }
        return holder;

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row has nothing to bind and its holder's card fields stay null, so only card
        // positions are filled.
        if (getItemViewType(position) == BANKCARD_TYPE) {
            SXTBankResponse bankResponse = dataBean.get(position);
            ImageLoaderImpl.getInstance().displayNoCrop(bankResponse.getBack_pic(), ((BankViewHolder) holder).iv_background);
            ImageLoaderImpl.getInstance().displayNoCrop(bankResponse.getLogo_pic(), ((BankViewHolder) holder).iv_icon);
            ((BankViewHolder) holder).tv_bank_name.setText(String.format("%s(%s)", bankResponse.getBank_name(), bankResponse.getCurrency_name()));
            // Falls back to the company name when the account name is empty.
            String name = StringUtil.isEmpty(bankResponse.getAccount_name())?bankResponse.getCompany_name():bankResponse.getAccount_name();
            ((BankViewHolder) holder).tv_name.setText(name);
            // Inserts a space after each group of four digits except a group that ends the string:
            // "6222020012345678" becomes "6222 0200 1234 5678", and "1234567890" becomes "1234
            // 5678 90".
            String bankNo = bankResponse.getBank_account_no().replaceAll("\\d{4}(?!$)", "$0 ");
            ((BankViewHolder) holder).et_bankcard.setText(bankNo);
            ((BankViewHolder) holder).tv_tip.setText(bankResponse.getState());
        }
    }

    //position是从0开始的
    @Override
    public int getItemCount() {
        //列表数据条数，再加上末尾的添加银行卡项
        return dataBean.size() + 1;
    }


    class BankViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon,iv_background;
        private EditText et_bankcard;
        private TextView tv_name,tv_bank_name,tv_tip;
        private BankCardTextWatcher watcher;
        private LinearLayout addView;

        /**
         * Card rows look up their text and image views and bind the card-number watcher. The add
         * row instead gets a click listener that starts the add-card activity with the row's own
         * Context.
         */
        public BankViewHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == BANKCARD_TYPE){
                et_bankcard = itemView.findViewById(R.id.et_bank_card);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                iv_background = itemView.findViewById(R.id.iv_background);
                tv_bank_name = itemView.findViewById(R.id.tv_bank_name);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_tip =  itemView.findViewById(R.id.tv_tip);
                BankCardTextWatcher.bind(et_bankcard);

            }else{
                addView = (LinearLayout) itemView;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sxt_AddbankCardActivity.start(itemView.getContext());
                    }
                });
            }
        }
    }
}
