/*
 * Lists bank cards by number and ends the list with one add-card row that opens AddBankActivity.
 * setData swaps in the card list, and getItemCount adds one for the trailing row. getItemViewType
 * marks that last position so onCreateViewHolder and onBindViewHolder treat it apart from the
 * cards.
 */
package com.norvavel.sxyx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.AddBankActivity;
import com.norvavel.sxyx.bean.BankCardListInfo;
import com.norvavel.sxyx.util.BankCardTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int BANKCARD_TYPE = 0;
    private static final int ADDCARD_TYPE = 1;
    private List<BankCardListInfo.DataBean> dataBean=new ArrayList<>();

    public void setData(List<BankCardListInfo.DataBean> data){
        // Keeps the caller's list as is rather than copying it, so later changes to that list show
        // after the next refresh.
        this.dataBean=data;
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // The last position is always the add row: with 2 cards there are 3 items and position 2
        // is ADDCARD_TYPE.
        if (position == getItemCount() - 1) {    //添加银行卡type
            return ADDCARD_TYPE;
        } else {
            return BANKCARD_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder h;
        if (viewType == BANKCARD_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bankcard, parent, false);
            h = new BankViewHolder(v,viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addbankcard, parent, false);
            h = new BankViewHolder(v,viewType);
        }
        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only card rows are bound; the add row holds no card data.
        if (getItemViewType(position) == BANKCARD_TYPE) {
            ((BankViewHolder)holder).et_bankcard.setText(dataBean.get(position).getCardnumber());
        }
    }

    @Override
    public int getItemCount() {
        return dataBean.size() + 1;
    }

    class BankViewHolder extends RecyclerView.ViewHolder{
        private EditText et_bankcard;
        private BankCardTextWatcher watcher;
        private LinearLayout addView;

        public BankViewHolder(View itemView,int type) {
            super(itemView);
            // The view type decides which views exist: card rows get the EditText with
            // BankCardTextWatcher attached once here, and add rows get a click that starts
            // AddBankActivity from the row's context.
            if (type == BANKCARD_TYPE){
                et_bankcard=(EditText)itemView.findViewById(R.id.et_bank_card);
                BankCardTextWatcher.bind(et_bankcard);
            }else{
                addView=(LinearLayout) itemView;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddBankActivity.start(itemView.getContext());
                    }
                });
            }
        }
    }
}
