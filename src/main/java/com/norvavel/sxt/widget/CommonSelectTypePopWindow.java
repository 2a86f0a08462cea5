/*
 * Shows a bottom-anchored popup listing OrderTypesBean entries and reports the position of the
 * tapped row. Callers chain setTitle, setData, setPreselection and setOnItemClickListener, then
 * call show, which reads those fields once, so setters called after show do not change a popup
 * already on screen. The nested adapter fills a RecyclerView with each bean's getMsg text and
 * forwards row taps back through the outer listener. While the popup is up, the host activity's
 * window is dimmed to half alpha, and it is restored when the popup closes.
 */
package com.norvavel.sxt.widget;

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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.OrderTypesBean;
import com.norvavel.sxyx.util.UIHelper;

import java.util.List;

public class CommonSelectTypePopWindow
{

    private Activity         context;
    private List<OrderTypesBean> mList;
    private String preText;
    private itemClick itemClick;
    private String    title;
    private TextView  tv_title;

    /**
     * Returns this so the call can be chained with the other setters before show.
     */
    public CommonSelectTypePopWindow setOnItemClickListener(CommonSelectTypePopWindow.itemClick itemClick)
    {
        this.itemClick = itemClick;
        return this;
    }

    private RecyclerView rv_items;

    public CommonSelectTypePopWindow(Activity context)
    {
        this.context = context;
    }

    public CommonSelectTypePopWindow setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public CommonSelectTypePopWindow setData(List<OrderTypesBean> list)
    {
        this.mList = list;
        return this;
    }

    public CommonSelectTypePopWindow setPreselection(String preselection)
    {
        this.preText = preselection;
        return this;
    }

    /**
     * Each call inflates a new layout and PopupWindow, so calling it twice stacks two popups and
     * points tv_title and rv_items at the newest one.
     */
    public CommonSelectTypePopWindow show(View v)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_common_select_type_window, null, false);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_title = view.findViewById(R.id.title);
        rv_items = view.findViewById(R.id.rv_items);

        // With no title set, the title view keeps whatever text the layout gives it.
        if (title != null)
        {
            tv_title.setText(title);
        }

        // Without data the RecyclerView gets no adapter or layout manager, and the list stays
        // empty.
        if (mList != null)
        {
            SimpleAdapter simpleAdapter = new SimpleAdapter();
            rv_items.setLayoutManager(new LinearLayoutManager(context));
            rv_items.setAdapter(simpleAdapter);
            simpleAdapter.setData(mList);
            simpleAdapter.setPreText(preText);
            simpleAdapter.setClick(position -> {
                // Dismissal sits inside this check, so with no listener set a tap leaves the popup
                // open.
                if (itemClick != null)
                {
                    itemClick.itemClickListener(position);
                    window.dismiss();
                }
            });
        }
        // Halves the activity window's alpha; the dismiss listener below sets it back to 1.
        changeWindowAlfa(0.5f);// 设置透明度
        // An empty ColorDrawable background together with outside touchable lets a tap outside the
        // popup close it, which also runs the dismiss listener.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setAnimationStyle(com.norvavel.kdb.R.style.animTranslate);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(() -> changeWindowAlfa(1.f));//设置透明度
        UIHelper.hintKeyBoard(context);
        return this;
    }


    private void changeWindowAlfa(float alfa)
    {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alfa;
        context.getWindow().setAttributes(params);
    }

    /**
     * Static, so it holds no reference to the popup; its click callback is its only link back.
     */
    private static class SimpleAdapter extends RecyclerView.Adapter<com.norvavel.baselibrary.base.VH>
    {
        private List<OrderTypesBean> mList;

        private Context            context;
        private String             preText;
        private click click;

        public void setData(List<OrderTypesBean> list)
        {
            mList = list;
        }

        public void setClick(click click)
        {
            this.click = click;
        }

        public void setPreText(String preText)
        {
            this.preText = preText;
        }

        @NonNull
        @Override
        public com.norvavel.baselibrary.base.VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            return new viewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_common_select_type, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull com.norvavel.baselibrary.base.VH vh, int i)
        {
            if (vh instanceof viewHolder)
            {
                // onCreateViewHolder only creates viewHolder instances, so this check passes for
                // every row.
                vh.bindData(mList.get(i));
            }
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero rows instead of failing.
            return mList == null ? 0 : mList.size();
        }

        class viewHolder extends com.norvavel.baselibrary.base.VH
        {

            private TextView         textView;
            private RelativeLayout   rl_content;

            public viewHolder(View itemView)
            {
                super(itemView);

                textView = itemView.findViewById(R.id.tv_type_name);
                rl_content = itemView.findViewById(R.id.rl_content);

            }

            @Override
            public void bindData(Object data)
            {
                OrderTypesBean orderTypesBean = (OrderTypesBean) data;
                textView.setText(orderTypesBean.getMsg());
                // The listener is reset on each bind, and getAdapterPosition is read at tap time,
                // so it gives the row's current place in the list rather than the position it was
                // bound at.
                rl_content.setOnClickListener(v -> {
                    if (click != null)
                    {
                        click.Click(getAdapterPosition());
                    }
                });

            }
        }

        public interface click
        {
            void Click(int position);
        }

    }

    public interface itemClick
    {
        void itemClickListener(int position);
    }
}
