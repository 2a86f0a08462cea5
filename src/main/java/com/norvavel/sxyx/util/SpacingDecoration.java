package com.norvavel.sxyx.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves horizontal and vertical gaps (in dp) to the right of and below each item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates; for example, 8 dp at density 2.75 gives 22 px. The
        // left and top offsets are 0, so the first column and row get no leading gap.
        outRect.set(0, 0, (int) (horizontal * density), (int) (vertical * density));
    }
}
