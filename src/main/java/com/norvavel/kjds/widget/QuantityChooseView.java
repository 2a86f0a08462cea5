/*
 * A quantity picker with minus and plus buttons around an editable number, capped by a stock
 * count. The buttons change amount and write it into the EditText. Typing, button presses and
 * setAmount all pass through afterTextChanged, which parses the text, clamps it to goods_storage
 * and notifies OnAmountChangeListener. setGoods_storage should be called before setAmount, since
 * the clamp uses the current stock.
 */
package com.norvavel.kjds.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.kjds.R;

/**
 * 购物车数量选择
 */
public class QuantityChooseView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private static final String TAG = "QuantityChooseView";
    /**
     * Mirrors the number in etAmount; afterTextChanged overwrites it from the text, so the two
     * change together.
     */
    private int amount = 1;
    /**
     * Upper bound for button presses, typed input and setAmount alike.
     */
    private int goods_storage = 1;  //默认库存为1

    private EditText etAmount;
    private RelativeLayout rl_Decrease;
    private RelativeLayout rl_Increase;

    private OnAmountChangeListener mListener;

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener l) {
        mListener = l;
    }

    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    public QuantityChooseView(Context context) {
        this(context, null);
    }

    public QuantityChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_goods_count_choose, this);
        etAmount = (EditText) this.findViewById(R.id.etAmount);
        rl_Decrease = (RelativeLayout) this.findViewById(R.id.rl_Decrease);
        rl_Increase = (RelativeLayout) this.findViewById(R.id.rl_Increase);
        rl_Decrease.setOnClickListener(this);
        rl_Increase.setOnClickListener(this);
        etAmount.addTextChangedListener(this);

        // One LayoutParams object of 40dp by 28dp is shared by both buttons; the EditText gets its
        // own of the same size.
        LayoutParams params = new LayoutParams(DisplayUtil.dp2px(context, 40), DisplayUtil.dp2px(context, 28));
        rl_Decrease.setLayoutParams(params);
        rl_Increase.setLayoutParams(params);
        etAmount.setLayoutParams(new LayoutParams(DisplayUtil.dp2px(context, 40), DisplayUtil.dp2px(context, 28)));
        etAmount.setTextSize(14);
        etAmount.setGravity(Gravity.CENTER);
    }

    /**
     * 设置数量，不超过库存
     */
    public QuantityChooseView setAmount(int amount) {
        // Both branches give min(amount, goods_storage): with goods_storage 5, setAmount(3) keeps
        // 3 and setAmount(8) becomes 5; no lower bound is applied here.
        if (amount < goods_storage) {
            this.amount = amount;
        } else {
            this.amount = Math.min(amount, goods_storage);
        }
        // setText runs afterTextChanged, so the listener hears of the new amount from here.
        etAmount.setText(String.valueOf(this.amount));
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_Decrease:
                if (amount > 1) {
                    amount--;
                    // This setText also runs afterTextChanged, which reports the new amount; the
                    // call at the end of onClick reports it again.
                    etAmount.setText(amount + "");
                }
                break;
            case R.id.rl_Increase:
                if (amount < goods_storage) {
                    amount++;
                    etAmount.setText(amount + "");
                }
                break;
        }
        etAmount.clearFocus();
        // Runs even when the amount is at a bound and unchanged, so the listener is called on
        // every press.
        if (mListener != null)
            mListener.onAmountChange(this, amount);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field keeps the previous amount and notifies no one, which lets the user
        // clear the box before typing.
        if (s.toString().isEmpty()) {
            return;
        }
        // Typing 9 with goods_storage 5 sets amount to 9 briefly, then setText("5") re-enters this
        // method, which parses 5 and notifies; the outer call returns without notifying.
        amount = Integer.valueOf(s.toString());
        if (amount > goods_storage) {
            etAmount.setText("" + goods_storage);
            return;
        }
        if (mListener != null) {
            mListener.onAmountChange(QuantityChooseView.this, amount);
        }
    }

    /**
     * Returned as text; reflects the last parsed or button value, not an emptied field.
     */
    public String getAmount() {
        return String.valueOf(amount);
    }
}
