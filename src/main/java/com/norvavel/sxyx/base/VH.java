/*
 * Base holder for TempletAdapter: subclasses fill their views in bindData, which that adapter
 * calls with the adapter position, and use $ to look up child views with the result type inferred
 * from the call site.
 */
package com.norvavel.sxyx.base;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class VH extends RecyclerView.ViewHolder {


    public interface OnItemClickListener {
        void onClick(View view, Object clickData);
    }

    public VH(View v) {
        super(v);
    }

    public abstract void bindData(Object data);

    protected <T extends View> T $(@IdRes int id) {
        return itemView.findViewById(id);
    }



    public static class SpaceViewHolder extends VH{

        public SpaceViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(Object data) {

        }
    }
}
