/*
 * Base for dialogs that use the HomeDialog style. onCreate sets the subclass's layout and then
 * calls initView, initData and initEvent in that order, so views exist before data is loaded and
 * before handlers are attached.
 */
package com.norvavel.kdb.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.norvavel.kdb.R;

/**
 * 定制dialog基类
 */
public abstract class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {

        super(context, R.style.HomeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        initEvent();
    }

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 初始化View方法
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 事件绑定
     */
    public abstract void initEvent();

    /**
     * 设置是否可以取消
     */
    public void setCancelable(boolean cancel, boolean outsideTouchCancel) {
        // Combines two platform flags: cancel governs back-key cancelling, and outsideTouchCancel
        // governs taps outside the dialog.
        setCancelable(cancel);
        setCanceledOnTouchOutside(outsideTouchCancel);
    }
}
