/*
 * Plugs into the load-more base adapter with no rows of its own: the item count is always zero and
 * every position reports view type 0.
 */
package com.norvavel.kdb.adapter;

import android.view.ViewGroup;

import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;

public class SCSearchAdapter extends BaseLoadMoreAdapter<VH> {
    @Override
    protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindViewHolderImpl(VH holder, int position) {

    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        return 0;
    }

    @Override
    protected int getItemCountImpl() {
        return 0;
    }

}
