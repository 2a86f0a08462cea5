/*
 * Bottom popup, 224 dp high and focusable, that offers two type options. Tapping one passes that
 * option's displayed text to the onClick callback and closes the popup. The activity window is
 * dimmed to half alpha on show and restored by the dismiss listener.
 */
package com.norvavel.sxt.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.util.DisplayUtil;
import com.norvavel.sxt.R;

public class SelectTypePopupWindow {

    private Activity context;
    private TextView tv_type_nar;
    private TextView tv_type_self;

    /**
     * Must be called before an option is tapped, because the handlers call click without a null
     * check.
     */
    public void setClick(onClick click) {
        this.click = click;
    }

    private onClick click;

    public SelectTypePopupWindow(Activity context) {
        this.context = context;
    }

    public SelectTypePopupWindow show(View v){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_select_type, null, false);
        // The last argument makes the popup focusable, so it receives key events and Back
        // dismisses it.
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context,224), true);
        tv_type_nar = view.findViewById(R.id.tv_type_nar);
        tv_type_self = view.findViewById(R.id.tv_type_self);
        tv_type_nar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value handed back is the label text, so changing the strings in the layout
                // changes what callers receive.
                click.onClick(tv_type_nar.getText().toString());
                window.dismiss();
            }
        });
        tv_type_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onClick(tv_type_self.getText().toString());
                window.dismiss();
            }
        });
        changeWindowAlfa(0.5f);// 设置透明度
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.animTranslate);
        // Anchored to the bottom of the window that holds v, with no offset.
        window.showAtLocation(v, Gravity.BOTTOM,0,0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlfa(1.f);//设置透明度

            }
        });
        return this;
    }


    private void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alfa;
        context.getWindow().setAttributes(params);
    }

    public interface onClick{
        void onClick(String s);
    }

}
