/*
 * Base ViewHolder whose subclasses fill their views from an untyped data object in bindData. The $
 * helper finds a child view by id as the caller's type. A shared click-listener interface and a
 * spacer holder that binds nothing come with it.
 */
package com.norvavel.baselibrary.base;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class VH extends RecyclerView.ViewHolder{
    public VH(View itemView) {
        super(itemView);
    }

    public abstract void bindData(Object data);

    protected <T extends View> T $(@IdRes int id){
        return itemView.findViewById(id);
    }

    public interface OnItemClickListener{
        void onClick(View view, Object data);
    }

    public static class SpaceViewHolder extends VH{

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {

        }
    }
}
