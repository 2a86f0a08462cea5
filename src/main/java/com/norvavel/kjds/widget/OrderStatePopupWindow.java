/*
 * Shows a bottom popup listing either refund reasons or return-goods reasons as a single-choice
 * list, and reports the chosen name when the commit button is pressed. The constructor fills both
 * reason lists once. Each show() call inflates a fresh layout and popup, binds one of those lists
 * to a RecyclerView adapter, and seeds tag from the entry currently checked. Row clicks go through
 * the adapter's check listener, which moves the single check mark and updates tag. Opening dims
 * the host activity window and dismissing restores it; the commit button dismisses the popup, then
 * passes tag and the requested type to onTagChecked.
 */
package com.norvavel.kjds.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.kjds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TYPE_RETURN_REASON  退款原因
 * TYPE_GOODS_STATE 退货原因
 */
public class OrderStatePopupWindow {

    /**
     * Passed to show() to pick the list, and handed back unchanged as the type argument of
     * onTagChecked.
     */
    public static final int TYPE_RETURN_REASON = 0;
    public static final int TYPE_GOODS_STATE = 1;

    private View mView;
    private PopupWindow popupWindow;
    /**
     * Built once in the constructor and reused by every show(), so check states stay on these
     * objects between popups.
     */
    private List<Reasonbean> reason = new ArrayList<>();
    private List<Reasonbean> state = new ArrayList<>();
    /**
     * Name of the currently selected entry; set by show(), replaced on each row click and read by
     * the commit button.
     */
    private String tag;
    /**
     * Optional; when null the commit button only dismisses the popup.
     */
    public OrderStatePopupWindow.onTagChecked onTagChecked;
    private Activity context;

    public void setOnTagCheckedListener(OrderStatePopupWindow.onTagChecked onTagChecked) {
        this.onTagChecked = onTagChecked;
    }

    /**
     * The activity is needed both for inflating and for changing its window alpha while the popup
     * is open.
     */
    public OrderStatePopupWindow(Activity context) {
        this.context = context;
        addData();
    }

    public OrderStatePopupWindow show(final int type, View anchor) {

        mView = LayoutInflater.from(context).inflate(R.layout.freight_tips, null, false);

        // Full width and 384dp tall; the last argument makes the popup focusable so it receives
        // key events.
        final PopupWindow window = new PopupWindow(mView, WindowManager.LayoutParams.MATCH_PARENT,
                DisplayUtil.dp2px(context, 384), true);

        Button button = mView.findViewById(R.id.bt_commit);
        TextView tvTopName = mView.findViewById(R.id.tv_top_name);
        RecyclerView rvDetails = mView.findViewById(R.id.rv_details);
        // A new adapter is made per show(), but it keeps a reference to the shared list rather
        // than a copy, so check changes made through it land on reason or state.
        final OrderStateAdapter adapter = new OrderStateAdapter();
        rvDetails.setLayoutManager(new LinearLayoutManager(context));
        rvDetails.setAdapter(adapter);

        // Any type other than TYPE_RETURN_REASON shows the return-goods list, not only TYPE_GOODS_STATE.
        if (type == TYPE_RETURN_REASON) {
            tvTopName.setText("退款原因");
            adapter.setData(reason);
            // The initial tag is the name of the checked entry, item 0 unless an earlier show()
            // changed it; this assumes both lists are non-empty.
            tag = checkedName(reason);

        } else {
            tvTopName.setText("退货原因");
            adapter.setData(state);
            tag = checkedName(state);
        }

        adapter.setOnCheckListener(new OrderStateAdapter.cbListener() {
            @Override
            public void onCheck(int position) {

                // Only one entry may be checked at a time. The check states live on the shared
                // reason/state lists, so a choice persists into the next show() call of this
                // instance, and tag starts from that choice.
                for (Reasonbean reason : adapter.getList()) {
                    reason.setChecked(false);
                }
                adapter.getList().get(position).setChecked(true);
                // Rebinding every row is what clears the old check box on screen; setChecked on
                // the beans alone does not touch the views.
                adapter.notifyDataSetChanged();
                tag = adapter.getList().get(position).getName();
            }
        });

        // 0.5 halves the opacity of the whole activity window behind the popup; onDismiss sets it
        // back to 1.0.
        changeWindowAlfa(0.5f);

        // An argument-less ColorDrawable is transparent, so the popup gets a background without
        // drawing one.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.animTranslate);
        // Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the window the
        // anchor belongs to.
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                changeWindowAlfa(1.0f);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers onDismiss, which restores the alpha; tag is read afterwards,
                // so the reported value is the last row clicked or the seed from show().
                window.dismiss();
                if (onTagChecked != null) {
                    onTagChecked.onTagChecked(tag, type);
                }
            }
        });
        return this;
    }

    /**
     * Returns the name of the first checked entry and falls back to the first entry when none is
     * checked.
     */
    private String checkedName(List<Reasonbean> list) {
        for (Reasonbean bean : list) {
            if (bean.isChecked()) {
                return bean.getName();
            }
        }
        return list.get(0).getName();
    }

    /**
     * Each list starts with exactly one checked entry, its first, which keeps the single-choice
     * rule before any click.
     */
    private void addData() {
        reason.add(new Reasonbean("我不想要了", true));
        reason.add(new Reasonbean("参数不符", false));
        reason.add(new Reasonbean("颜色/尺寸/参数不符", false));
        reason.add(new Reasonbean("商品瑕疵", false));
        reason.add(new Reasonbean("质量问题", false));
        reason.add(new Reasonbean("少件漏件", false));
        reason.add(new Reasonbean("收到商品时有划痕或破损", false));
        reason.add(new Reasonbean("假冒品牌", false));
        reason.add(new Reasonbean("其他", false));

        state.add(new Reasonbean("商品瑕疵", true));
        state.add(new Reasonbean("质量问题", false));
        state.add(new Reasonbean("收到商品时有划痕或破损", false));
        state.add(new Reasonbean("其他", false));
    }

    /**
     * Changes the attributes of the activity's own window, so everything in the activity fades,
     * not just the area under the popup.
     */
    void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alfa;
        context.getWindow().setAttributes(params);
    }

    /**
     * Binds a list of Reasonbean rows and forwards row clicks by adapter position; the selection
     * logic lives in the listener given by show().
     */
    static class OrderStateAdapter extends RecyclerView.Adapter<VH> {

        private cbListener cbListener;
        private Context context;
        private List<Reasonbean> mlist;

        public OrderStateAdapter() {

        }

        public void setData(List<Reasonbean> list) {
            this.mlist = list;
            notifyDataSetChanged();
        }

        public List<Reasonbean> getList() {
            return mlist;
        }

        private interface cbListener {
            void onCheck(int position);
        }

        public void setOnCheckListener(OrderStateAdapter.cbListener onCheckListener) {
            this.cbListener = onCheckListener;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            return new orderStateHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pop_order_state, parent, false));

        }

        @Override
        public void onBindViewHolder(@NonNull final VH holder, final int position) {

            if (holder instanceof orderStateHolder) {
                holder.bindData(mlist.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mlist == null ? 0 : mlist.size();
        }

        private class orderStateHolder extends VH {

            private TextView tv_name;
            private CheckBox cb_select;

            public orderStateHolder(View view) {
                super(view);

                tv_name = view.findViewById(R.id.tv_name);
                cb_select = view.findViewById(R.id.cb_select);

            }

            @Override
            public void bindData(Object data) {
                Reasonbean reason = (Reasonbean) data;
                tv_name.setText(reason.getName());
                // A tapped check box also toggles itself; the rebind after onCheck sets it back
                // from the bean, so the view follows isChecked.
                if (reason.isChecked) {
                    cb_select.setChecked(true);
                } else {
                    cb_select.setChecked(false);
                }

                // Listeners are set on every bind, so a recycled row replaces its previous
                // handler; the row and its check box report the same click.
                setListener(itemView);
                setListener(cb_select);
            }

            private void setListener(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not at bind time;
                        // setOnCheckListener must be called before rows can be clicked, as
                        // cbListener is used without a null check.
                        cbListener.onCheck(getAdapterPosition());
                    }
                });
            }
        }
    }

    public interface onTagChecked {
        void onTagChecked(String tag, int type);
    }

    /**
     * An inner, non-static class, so each instance is tied to an OrderStatePopupWindow; addData
     * creates them through the enclosing instance.
     */
    public class Reasonbean {
        private boolean isChecked;
        private String name;

        public Reasonbean(String name, boolean isChecked) {
            this.isChecked = isChecked;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
