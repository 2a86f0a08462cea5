/*
 * Shows a full-width pop-up list of strings, one TextView row each, anchored either at a location
 * or below a view. Showing dims the host activity window through its alpha, and the dismiss
 * listener restores it, so each path that closes the pop-up also restores the window. Tapping a
 * row moves the highlight to it, reports its adapter position to the listener, then closes the
 * pop-up. The adapter keeps the highlighted row in pre, and each rebind makes the first row the
 * highlighted one.
 */
package com.norvavel.sxyx.util.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.sxyx.base.VH;

import java.util.List;

public class DropPopupWindow {
    private Activity activity;
    private PopupWindow popupWindow;
    private final Adapter adapter;
    private VH.OnItemClickListener mListener;
    /**
     * Highlight colour for the selected row; a change applies at the next bind or tap.
     */
    private int selectColor = 0xffffa065;
    private boolean right;

    public DropPopupWindow(Activity act) {
        activity = act;

        // 弹出框的内容列表（每行一个 TextView）
        RecyclerView body = new RecyclerView(act);
        body.setBackgroundColor(Color.WHITE);
        // 上下留一下空间
        body.setPadding(0, 20, 0, 20);


        // 实例化弹出框，宽度铺满，高度自适应
        popupWindow = new PopupWindow(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions a PopupWindow needs a background drawable before outside taps
        // can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        body.setLayoutManager(new LinearLayoutManager(act));
        adapter = new Adapter();
        body.setAdapter(adapter);
    }

    /**
     * Alignment is read in onCreateViewHolder, so set it before rows are first created; rows that
     * already exist keep their gravity.
     */
    public void setRight(boolean right) {
        this.right = right;
    }

    public void setOnItemClickListener(VH.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<String> list) {
        adapter.setData(list);
    }

    public void setSelectColor(int color) {
        selectColor = color;
    }

    public void show(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
        // Dims after showing; the dismiss listener later returns the alpha from 0.6 to 1.
        setBackgroundAlpha(0.6f);
    }

    public void showAsDropDown(View anchor, int x, int y) {
        popupWindow.showAsDropDown(anchor, x, y);
        setBackgroundAlpha(0.6f);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Sets the alpha of the whole activity window, e.g. 0.6 for partly transparent and 1 for
     * opaque, and applies it through setAttributes.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Converts dp to pixels with the display density, e.g. 15 dp at density 2.0 gives 30 px.
     */
    private int dpToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private class Adapter extends RecyclerView.Adapter<VH> {
        private List<String> list;
        /**
         * The row currently drawn in the highlight colour, kept so that a tap can return it to the
         * normal colour.
         */
        TextView pre;

        /**
         * The list is kept by reference and all rows are rebound; a null list shows no rows.
         */
        private void setData(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(0xff666666);

            int padding = dpToPx(15);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (right)
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else
                textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(params);
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {
            TextView tv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView;
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the previous row before highlighting this one, so the previous
                        // row loses the highlight.
                        if (pre != null) {
                            pre.setTextColor(0xff666666);
                        }
                        tv_name.setTextColor(selectColor);
                        pre = tv_name;
                        if (mListener != null) {
                            mListener.onClick(v, getAdapterPosition());
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                // Binding position 0 makes that row both highlighted and pre, so after setData the
                // first item shows as selected whatever was tapped before.
                if (getAdapterPosition() == 0) {
                    pre = tv_name;
                    tv_name.setTextColor(selectColor);
                } else {
                    tv_name.setTextColor(0xff666666);
                }
                tv_name.setText((String) data);
            }
        }
    }
}
