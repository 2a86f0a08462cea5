// Stand-in for com.ittianyu.bottomnavigationviewex (BottomNavigationViewEx): the support library's BottomNavigationView
// with the label, shifting, icon and text settings the app uses, and access to each item's view.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.R;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BottomNavigationViewEx extends BottomNavigationView {
    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BottomNavigationMenuView menuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) return (BottomNavigationMenuView) getChildAt(i);
        }
        throw new IllegalStateException("no menu view");
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) menuView().getChildAt(position);
    }

    /** Without animation the checked label keeps the unchecked label's size. */
    public void enableAnimation(boolean enable) {
        // Turning animation back on changes nothing here, while the library restores the large
        // label's original size.
        if (enable) return;
        for (int i = 0; i < menuView().getChildCount(); i++) {
            View item = menuView().getChildAt(i);
            TextView small = item.findViewById(R.id.smallLabel);
            ((TextView) item.findViewById(R.id.largeLabel)).setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
        }
    }

    /** Without shifting mode every item shows its label. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Icon width and height in dp. */
    public void setIconSize(int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menuView().getChildCount(); i++) {
            View icon = menuView().getChildAt(i).findViewById(R.id.icon);
            icon.getLayoutParams().width = (int) (width * density);
            icon.getLayoutParams().height = (int) (height * density);
            icon.requestLayout();
        }
    }

    /** Label text size in sp, checked and unchecked. */
    public void setTextSize(float sp) {
        for (int i = 0; i < menuView().getChildCount(); i++) {
            View item = menuView().getChildAt(i);
            ((TextView) item.findViewById(R.id.smallLabel)).setTextSize(sp);
            ((TextView) item.findViewById(R.id.largeLabel)).setTextSize(sp);
        }
    }

    /** The icons' top margin in px. */
    public void setIconsMarginTop(int marginTop) {
        for (int i = 0; i < menuView().getChildCount(); i++) {
            View icon = menuView().getChildAt(i).findViewById(R.id.icon);
            ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = marginTop;
            icon.requestLayout();
        }
    }
}
