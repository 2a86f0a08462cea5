/*
 * Shows a dialog with a vertical list of strings followed by a fixed cancel row, separated by
 * light gray one-pixel dividers. The constructor inflates the layout and connects a RecyclerView
 * to the inner adapter. setData hands the strings to that adapter, and setOnItemClickListener
 * stores the listener that the rows call. Tapping a string row reports its position to the
 * listener, while tapping the cancel row dismisses the dialog.
 */
package com.norvavel.baselibrary.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.R;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.base.VH.OnItemClickListener;
import com.norvavel.baselibrary.util.DividerDecoration;

import java.util.List;

public class ChooseDialog extends Dialog {
    private SelectAdapter adapter;
    private OnItemClickListener mListener;
    public ChooseDialog(@NonNull Context context) {
        // Falls back to the library's dialog style when no theme is given.
        this(context, R.style.dialog);
    }

    public ChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Inflating against the window's content view without attaching resolves the root's layout
        // params, and setContentView then adds it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose, (ViewGroup) getWindow().findViewById(android.R.id.content), false);
        setContentView(contentView);
        RecyclerView rv_select = contentView.findViewById(R.id.rv_select);
        rv_select.setLayoutManager(new LinearLayoutManager(context));
        rv_select.addItemDecoration(new DividerDecoration(Color.LTGRAY,1));
        adapter = new SelectAdapter();
        rv_select.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener=listener;
    }
    public void setData(List<String> list){
        adapter.setData(list);
    }

    private class SelectAdapter extends RecyclerView.Adapter<VH> {
        private List<String> list;

        /**
         * Only stores the reference, and getItemCount and onBindViewHolder read the caller's list
         * directly.
         */
        private void setData(List<String> list) {
            this.list = list;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tv, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(VH vh, int i) {
            // the last row is the cancel entry
            if (i==getItemCount()-1){
                vh.bindData("取消");
            }else {
                vh.bindData(list.get(i));
            }
        }

        @Override
        public int getItemCount() {
            // Adds one extra row for cancel. A list of 3 strings yields 4 rows: positions 0 to 2
            // show the strings and position 3 shows cancel. A null list yields no rows at all, not
            // even cancel.
            return list == null ? 0 : list.size()+1;
        }
        private class ViewHolder extends VH {
            TextView tv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                // The item layout's root is cast straight to TextView, so item_tv must be a bare
                // TextView.
                tv_name= (TextView) itemView;
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For string rows the adapter position equals the index into the list
                        // given to setData, so the listener can look the string up with it.
                        int layoutPosition = getAdapterPosition();
                        if (layoutPosition==getItemCount()-1){
                            dismiss();
                        }else {
                            if (mListener != null) {
                                mListener.onClick(v, layoutPosition);
                            }
                        }

                    }
                });
            }

            @Override
            public void bindData(Object o) {
                tv_name.setText((String) o);
            }
        }
    }
}
