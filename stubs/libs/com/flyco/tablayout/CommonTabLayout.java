// Stand-in for com.flyco.tablayout (FlycoTabLayout): a row of equal tabs from CustomTabEntity items (the first one
// selected) that reports taps to its OnTabSelectListener.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {
    private final TabStrip strip;
    private OnTabSelectListener listener;
    private int current;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * An empty list just gives an empty row here, unlike FlycoTabLayout, which throws
     * IllegalStateException when the list is null or empty.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        String[] titles = new String[tabEntities.size()];
        int[][] icons = new int[titles.length][];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabEntities.get(i).getTabTitle();
            icons[i] = new int[]{tabEntities.get(i).getTabSelectedIcon(), tabEntities.get(i).getTabUnselectedIcon()};
        }
        strip.setTabs(titles, icons, new TabStrip.OnTabClick() {
            @Override
            public void onTabClick(int position) {
                if (position == current) {
                    if (listener != null) listener.onTabReselect(position);
                    return;
                }
                current = position;
                strip.select(position);
                if (listener != null) listener.onTabSelect(position);
            }
        });
        strip.select(current);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
