/*
 * Shows a list of category title strings and highlights the item at the checked index with a white
 * background, giving the others a light grey one. setData swaps in the backing list and takes its
 * first entry as the current type. setChecked moves the highlight by index. setType follows a
 * category name reported from elsewhere, finds its index, highlights it and scrolls the list so it
 * shows. The public fromClick flag makes setType ignore calls until one reports the type that is
 * already current.
 */
package com.norvavel.kdb.widget.store;

import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvavel.kdb.R;

import java.util.List;

/**
 * Desc:店铺列表分类标题
 */
public class TypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Points to the same list as mData once setData runs; it stays null until then, so setChecked
     * needs setData first.
     */
    private List<String> data;
    /**
     * Starts at 0, so the first row is highlighted before any selection.
     */
    private int checked;//选中元素的下标
    public boolean fromClick;
    /**
     * Holds the string at the checked index; setType compares incoming types against it to skip
     * repeats.
     */
    private String typeStr;

    public TypeAdapter(@Nullable List<String> list) {
        super(R.layout.item_type, list);
    }

    public void setData(List<String> data) {
        this.data = data;
        super.mData = data;
        // An empty or null list leaves typeStr at its previous value.
        if (this.data!=null&&this.data.size()>0){
            typeStr = this.data.get(0);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        helper.setText(R.id.tv_name, s).setTag(R.id.item_main, s);
        // getAdapterPosition is compared with checked, so a row changes colour only after
        // notifyDataSetChanged rebinds it.
        if (helper.getAdapterPosition() == checked) {
            helper.setBackgroundColor(R.id.item_main, 0xffffffff)
                    .setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, R.color.color_333333));
        } else {
            helper.setBackgroundColor(R.id.item_main,  ContextCompat.getColor(mContext, R.color.color_f8f8f8))
                    .setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, R.color.color_333333))
                    .setTypeface(R.id.tv_name, Typeface.DEFAULT);
        }
    }

    public void setChecked(int checked) {
        this.checked = checked;
        typeStr = data.get(checked);
        notifyDataSetChanged();
    }


    /**
     * 根据狀態设置选中的分类
     *
     * @param type
     */
    public void setType(String type) {
        if (fromClick) {//标志位，从列表点击的分类
            // While the flag is set, calls are ignored until the current type comes back: after a
            // click makes typeStr "B", setType("A") keeps the flag and setType("B") clears it.
            fromClick = !type.equals(typeStr);
            return;
        }
        if (type.equals(typeStr)){
            return;
        }
        if (data == null) return;
        // Only the first matching entry is used, and nothing happens if it is already checked.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(type)) {//找到相同的
                if (i != checked) {//如果跟上一次选中的分类不一样
                    setChecked(i);
                    moveToPosition(i);
                    break;
                }
            }
        }

    }

    /**
     * Needs the attached RecyclerView to use a LinearLayoutManager, or the cast fails.
     */
    private void moveToPosition(int p) {
        LinearLayoutManager linearManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int posStart = linearManager.findFirstVisibleItemPosition();
        int posEnd = linearManager.findLastVisibleItemPosition();
        // With more than 5 items, the last three visible rows count as out of view: with rows 0..9
        // visible, posEnd becomes 6, so p=8 scrolls.
        if (getItemCount() > 5) posEnd -= 3;
        if (p <= posStart) {
            getRecyclerView().scrollToPosition(p);
        } else if (p > posEnd) {
            getRecyclerView().scrollToPosition(p);
            // moveP is p's index among the attached children after the jump; scrolling by that
            // child's top brings p to the top.
            int moveP = p - linearManager.findFirstVisibleItemPosition();
            if (moveP >= 0 && moveP < getRecyclerView().getChildCount()) {
                View view = getRecyclerView().getChildAt(moveP);
                int offset = view.getTop();
                getRecyclerView().smoothScrollBy(0, offset);
            }
        }
    }
}
