/*
 * Shows a bottom popup listing either freight or basic-guarantee descriptions taken from
 * KJDSHomeAct.configBean, chosen by TYPE_FREIGHT or TYPE_BASE. Each call to show builds a fresh
 * layout and PopupWindow. It dims the owning activity's window to half opacity and restores full
 * opacity when the popup is dismissed, whether by bt_commit or otherwise.
 */
package com.norvavel.kjds.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.adapter.DescriptionAdapter;

public class GoodsDetailsPopWindow {

    private Activity context;
    private View mView;
    private PopupWindow popupWindow;
    public static final int TYPE_FREIGHT = 0;
    public static final int TYPE_BASE = 1;

    public GoodsDetailsPopWindow(Activity context) {
        this.context = context;
    }

    public GoodsDetailsPopWindow show(int type, View anchor) {
        mView = LayoutInflater.from(context).inflate(R.layout.freight_tips, null, false);
        // Full width, 384 dp high and focusable. The window is local, so only bt_commit's click
        // and the dismiss listener can reach it later.
        PopupWindow window = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, 384), true);
        Button bt_commit = mView.findViewById(R.id.bt_commit);

        TextView tv_top_name = mView.findViewById(R.id.tv_top_name);
        RecyclerView rv_details = mView.findViewById(R.id.rv_details);
        DescriptionAdapter adapter = new DescriptionAdapter();
        rv_details.setLayoutManager(new LinearLayoutManager(context));
        rv_details.setAdapter(adapter);
        // Any type other than TYPE_FREIGHT, not just TYPE_BASE, gets the basic-guarantee title and
        // data.
        if (type == TYPE_FREIGHT) {
            tv_top_name.setText("运费");
            adapter.setData(KJDSHomeAct.configBean.getYf().getValue());
        } else {
            tv_top_name.setText("基础保障");
            adapter.setData(KJDSHomeAct.configBean.getJcbz().getValue());
        }
        // Dimming happens before showAtLocation. Only the dismiss listener set below restores
        // alpha to 1, so the popup must close through dismiss for the activity to undim.
        changeWindowAlfa(0.5f);
        window.setBackgroundDrawable(new ColorDrawable());
        // Touches outside the popup do not close it.
        window.setOutsideTouchable(false);
        window.setTouchable(true);

        //设置弹窗动画
        window.setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(anchor,
                Gravity.BOTTOM, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlfa(1f);
            }
        });
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

            }
        });


        return this;
    }


    /**
     * Sets the alpha of the whole activity window by reading its layout attributes, changing alpha
     * and writing them back: 0.5 while the popup shows and 1 after it closes.
     */
    void changeWindowAlfa(float alfa) {

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alfa;
        context.getWindow().setAttributes(lp);

    }


}
