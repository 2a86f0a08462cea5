// Stand-in for com.flyco.tablayout (FlycoTabLayout): the row of tab texts both tab layouts show; the selected one is
// coloured and marked selected.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TabStrip extends LinearLayout {
    interface OnTabClick {
        void onTabClick(int position);
    }

    private int[][] icons;

    TabStrip(Context context) {
        super(context);
    }

    /** Makes one tab per title; icons holds {selected, unselected} per tab, or is null. */
    void setTabs(String[] titles, int[][] icons, final OnTabClick listener) {
        this.icons = icons;
        removeAllViews();
        int padH = (int) (12 * getResources().getDisplayMetrics().density), padV = padH * 2 / 3;
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setPadding(padH, padV, padH, padV);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTabClick(position);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
    }

    void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean on = i == position;
            tab.setSelected(on);
            tab.setTextColor(on ? 0xFF2C83F2 : 0xFF666666);
            tab.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (icons != null) tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i][on ? 0 : 1], 0, 0);
        }
    }
}
