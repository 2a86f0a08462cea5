/*
 * RecyclerView whose height is capped by replacing the parent's height spec with an AT_MOST spec
 * of mMaxHeight pixels. The cap comes from the maxHeight attribute and defaults to 300 pixels,
 * which the code-only constructor also keeps.
 */
package com.norvavel.kdb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.norvavel.kdb.R;

/**
 * 带最大高度的Recy
 */
public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * 最大高度
     */
    private int mMaxHeight = 300;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // getLayoutDimension returns pixels, or -1 or -2 for match_parent or wrap_content. Those
        // values, like 0, fail the > 0 test in onMeasure and leave the parent's spec unchanged.
        mMaxHeight = styledAttrs.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, mMaxHeight);
        styledAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = heightSpec;
        if (mMaxHeight > 0) {
            // The parent's spec is dropped entirely, so a parent offering exactly 500 pixels still
            // yields at most 300 with the default cap.
            height = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, height);
    }
}
