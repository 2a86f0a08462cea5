/*
 * A quantity picker made of a minus button, an editable number and a plus button, which keep the
 * amount between 1 and goods_storage. Clicks and typed text both update amount and report it
 * through OnAmountChangeListener. A button click also writes the text, which runs
 * afterTextChanged, so one click can reach the listener along both paths. setGoods_storage should
 * come before setAmount, because setAmount clamps against the current storage, which starts at 1.
 */
package com.norvavel.kjds.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvavel.kjds.R;

public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private static final String TAG = "AmountView";

    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;

    /**
     * The current quantity; starts at 1 and is changed by the buttons, setAmount and typed text.
     */
    private int amount = 1;

    /**
     * Upper limit for amount; with the default of 1 the plus button does nothing until a larger
     * value is set.
     */
    private int goods_storage = 1;

    private OnAmountChangeListener mListener;

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }

    public AmountView(Context context) {
        this(context, null);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Inflates view_amount into this layout, then sizes the children from the AmountView XML
     * attributes. Buttons default to wrap_content width and the number to 80 pixels, and a text
     * size of 0 keeps the layout's own size.
     */
    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = findViewById(R.id.etAmount);
        btnDecrease = findViewById(R.id.btnDecrease);
        btnIncrease = findViewById(R.id.btnIncrease);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);

        etAmount.setCursorVisible(false); // Hide Cursor

        etAmount.addTextChangedListener(this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
        int btnWidth = typedArray.getDimensionPixelSize(R.styleable.AmountView_btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int tvWidth = typedArray.getDimensionPixelSize(R.styleable.AmountView_tvWidth, 80);
        int tvTextSize = typedArray.getDimensionPixelSize(R.styleable.AmountView_tvTextSize, 0);
        int btnTextSize = typedArray.getDimensionPixelSize(R.styleable.AmountView_btnTextSize, 0);
        typedArray.recycle();
        // One params object is shared by both buttons, giving them the same width and full height.
        LayoutParams btnParams = new LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        btnDecrease.setLayoutParams(btnParams);
        btnIncrease.setLayoutParams(btnParams);
        if (btnTextSize != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        }

        etAmount.setLayoutParams(new LayoutParams(tvWidth,ViewGroup.LayoutParams.MATCH_PARENT));
        if (tvTextSize != 0) {
            // Like the buttons, the size is applied in pixels.
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
        }
    }

    /**
     * Only stores the limit; the shown amount is not clamped again, so a value above a lowered
     * limit stays until the next change.
     */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    /**
     * Clamps only from above: with goods_storage 5, setAmount(8) shows 5 and setAmount(3) shows 3,
     * while 0 or negative values pass through unchanged. Returns this for chaining.
     */
    public AmountView setAmount(int amount) {
        if (amount < goods_storage) {
            this.amount = amount;
        } else {
            this.amount = Math.min(amount, goods_storage);
        }
        etAmount.setText(String.valueOf(this.amount));
        return this;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDecrease) {
            // Minus stops at 1 and plus stops at goods_storage. At a limit the text is left alone,
            // but the listener below still fires with the unchanged amount.
            if (amount > 1) {
                amount--;
                etAmount.setText("" + amount);
            }
        } else if (v.getId() == R.id.btnIncrease) {
            if (amount <goods_storage) {
                amount++;
                etAmount.setText("" + amount);
            }
        }
        etAmount.clearFocus();
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, as when the user deletes every digit, leaves amount at its last value and
        // notifies nobody.
        if (s.toString().isEmpty()) {
            return;
        }
        // Typed text is parsed straight into amount without the lower bound the minus button
        // keeps, so typing 0 stores 0.
        amount = Integer.valueOf(s.toString());

        // With goods_storage 5, typing 9 sets amount to 9 and then replaces the text with 5. That
        // setText runs this method again, which stores 5 and notifies, so the listener never sees
        // 9.
        if (amount > goods_storage) {
            etAmount.setText("" + goods_storage);
            return;
        }

        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }
}
