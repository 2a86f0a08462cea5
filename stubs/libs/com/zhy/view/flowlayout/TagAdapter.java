// Stand-in for com.zhy.view.flowlayout (FlowLayout): makes the tag views of a TagFlowLayout from a list and
// names the tags shown as selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter has no notifyDataChanged, unlike the library's. setSelectedList rebuilds the layout
 * instead.
 */
public abstract class TagAdapter<T> {
    private final List<T> datas;
    final Set<Integer> selected = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(int... positions) {
        selected.clear();
        for (int p : positions) selected.add(p);
        if (layout != null) layout.changeAdapter();
    }

    int getCount() {
        return datas == null ? 0 : datas.size();
    }

    View makeView(FlowLayout parent, int position) {
        return getView(parent, position, datas.get(position));
    }
}
