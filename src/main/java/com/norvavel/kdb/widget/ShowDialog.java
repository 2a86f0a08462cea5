/*
 * Builds a dialog with a title, a text box and two buttons. The setters only store values and
 * return this for chaining. initView looks up the views and applies the cancel flags, initData
 * copies stored title and button texts onto them, and initEvent connects the buttons to their
 * listeners. The no button passes the trimmed text-box content to its listener, while the yes
 * button passes nothing.
 */
package com.norvavel.kdb.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.kdb.R;

/**
 * Dialog with a title and one text box (the reject reason); the "no" button hands the text over.
 */
public class ShowDialog extends BaseDialog {
    private Button yes;
    private Button no;
    private TextView titleTv;
    private EditText messageTv;
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;
    private String titleStr;
    private String yesStr;
    private String noStr;
    private boolean dismissByOutside;
    private boolean dismissByBack;
    private int titleColor;
    private int yesColor;
    private int cancleColor;

    public ShowDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only stored here; initView reads this value, so it must be set before initView runs to have
     * any effect. It defaults to false.
     */
    public ShowDialog setDissmissByBack(boolean dismissByBack) {
        this.dismissByBack = dismissByBack;
        return this;
    }

    /**
     * Stored like the back flag and read at the same point in initView, defaulting to false.
     */
    public ShowDialog setDissmissByOutside(boolean dismissByOutside) {
        this.dismissByOutside = dismissByOutside;
        return this;
    }

    public interface onNoOnclickListener {
        void onNoClick(String remark);
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public ShowDialog setNoOnclickListener(onNoOnclickListener onNoOnclickListener) {
        this.noOnclickListener = onNoOnclickListener;
        return this;
    }

    public ShowDialog setYesOnclickListener(onYesOnclickListener onYesOnclickListener) {
        this.yesOnclickListener = onYesOnclickListener;
        return this;
    }

    /**
     * The colour is applied only together with a non-null title string, in initData.
     */
    public ShowDialog setTitle(String titleStr, int titleColor) {
        this.titleStr = titleStr;
        this.titleColor = titleColor;
        return this;
    }

    public ShowDialog setYesColor(String yesStr, int yesColor) {
        this.yesStr = yesStr;
        this.yesColor = yesColor;
        return this;
    }

    public ShowDialog setCancleColor(String noStr, int cancleColor) {
        this.noStr = noStr;
        this.cancleColor = cancleColor;
        return this;
    }

    @Override
    public void initEvent() {
        // Each listener is read at click time, so it may be set after the buttons are wired; a
        // null listener makes the tap do nothing.
        yes.setOnClickListener(v -> {
            if (yesOnclickListener != null) {
                yesOnclickListener.onYesClick();
            }
        });
        no.setOnClickListener(v -> {
            if (noOnclickListener != null) {
                // Trimmed, so input of only spaces arrives as an empty string, and the dialog is
                // not closed here.
                noOnclickListener.onNoClick(messageTv.getText().toString().trim());
            }
        });
    }

    @Override
    public void initData() {
        // Each text is applied only when its setter supplied one, and its colour goes with it.
        // Otherwise the layout's own text and colour remain.
        if (titleStr != null) {
            titleTv.setText(titleStr);
            titleTv.setTextColor(titleColor);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
            yes.setTextColor(yesColor);
        }
        if (noStr != null) {
            no.setText(noStr);
            no.setTextColor(cancleColor);
        }
    }

    @Override
    public void initView() {
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (EditText) findViewById(R.id.message);
        // Back-key and outside-touch dismissal follow the flags stored by the two setters; both
        // are false unless set earlier.
        setCancelable(dismissByBack, dismissByOutside);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kdb_show_dialog;
    }
}
