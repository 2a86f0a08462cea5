/*
 * Shows a product's picked count between minus and plus buttons. setData binds the widget to one
 * FoodBean and callback. Each tap edits that bean's selectCount in place, redraws through
 * expendAdd, and then notifies the callback, so listeners already see the updated count.
 */
package com.norvavel.kdb.widget.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.kdb.R;

/**
 * Minus, count and plus of one product; changes the bean's selectCount, then calls back.
 */
public class AddWidget extends LinearLayout {
    private final View sub;
    private final TextView count;
    private OnAddClick onAddClick;
    private FoodBean foodBean;

    public interface OnAddClick {
        void onAddClick(View view, FoodBean foodBean);

        void onSubClick(FoodBean foodBean);
    }

    public AddWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sc_add_widget, this);
        sub = findViewById(R.id.iv_sub);
        count = findViewById(R.id.tv_count);
        // Both handlers use foodBean, so setData must have run before any tap.
        sub.setOnClickListener(v -> {
            // Minus acts only above zero, so the count never drops below 0. For example, 1 becomes
            // 0, and then the minus button and count hide.
            if (foodBean.getSelectCount() > 0) {
                foodBean.setSelectCount(foodBean.getSelectCount() - 1);
                expendAdd(foodBean.getSelectCount());
                if (onAddClick != null) onAddClick.onSubClick(foodBean);
            }
        });
        findViewById(R.id.iv_add).setOnClickListener(v -> {
            foodBean.setSelectCount(foodBean.getSelectCount() + 1);
            expendAdd(foodBean.getSelectCount());
            // Add passes its own view to the callback as well as the bean; sub passes only the
            // bean.
            if (onAddClick != null) onAddClick.onAddClick(v, foodBean);
        });
    }

    public void setData(OnAddClick onAddClick, FoodBean foodBean) {
        this.onAddClick = onAddClick;
        this.foodBean = foodBean;
        expendAdd(foodBean.getSelectCount());
    }

    public void expendAdd(int selectCount) {
        count.setText(String.valueOf(selectCount));
        // INVISIBLE rather than GONE keeps the space, so the plus button stays in place when the
        // count reaches 0.
        sub.setVisibility(selectCount > 0 ? VISIBLE : INVISIBLE);
        count.setVisibility(selectCount > 0 ? VISIBLE : INVISIBLE);
    }
}
