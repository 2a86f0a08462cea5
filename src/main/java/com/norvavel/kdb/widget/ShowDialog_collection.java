/*
 * Shows a dialog with a title, two text fields read as a user name and a password, and two
 * buttons, configured through chained setters. initView looks up the views and applies the back
 * and outside-touch dismissal flags. initData copies the stored texts and colours into the views,
 * and initEvent wires the buttons. The no button checks both fields and passes the trimmed values
 * to onNoOnclickListener, while the yes button only notifies onYesOnclickListener; neither button
 * dismisses the dialog here.
 */
package com.norvavel.kdb.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;

public class ShowDialog_collection extends BaseDialog {
    private Button yes;
    private Button no;
    private TextView titleTv;
    /**
     * Public so callers can read or change the first field directly; it holds the name and is
     * pre-filled by setMessage.
     */
    public EditText messageTv;
    /**
     * Second field, passed on as the password.
     */
    public EditText messageTv1;
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;
    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;
    private String nameStr;
    private Context context;
    /**
     * Both flags start false and are read in initView, so they must be set before the views are
     * built.
     */
    private boolean dismissByOutside;
    private boolean dismissByBack;
    private int titleColor;
    private int messageColor;
    private int yesColor;
    private int cancleColor;
    /**
     * Zero means no background colour is applied, so colour value 0 cannot be set through these
     * two fields.
     */
    private int yesBackColor = 0;
    private int cancleBackColor = 0;
    private boolean yesEditText = false;

    public ShowDialog_collection(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ShowDialog_collection setDissmissByBack(boolean dismissByBack) {
        this.dismissByBack = dismissByBack;
        return this;
    }

    public ShowDialog_collection setDissmissByOutside(boolean dismissByOutside) {
        this.dismissByOutside = dismissByOutside;
        return this;
    }

    public interface onNoOnclickListener {
        /**
         * Receives the trimmed name and password, both non-empty.
         */
        public void onNoClick( String name, String password);
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    public ShowDialog_collection setNoOnclickListener(ShowDialog_collection.onNoOnclickListener onNoOnclickListener) {
        this.noOnclickListener = onNoOnclickListener;
        return this;
    }

    public ShowDialog_collection setYesOnclickListener(ShowDialog_collection.onYesOnclickListener onYesOnclickListener) {
        this.yesOnclickListener = onYesOnclickListener;
        return this;
    }

    @Override
    public void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

        // If no listener is set, the fields are not checked at all.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    String name = messageTv.getText().toString().trim();
                    String password = messageTv1.getText().toString().trim();

                        // Trimming runs first, so input of only spaces counts as empty; for
                        // example, "  " becomes "" and shows the name prompt. The name is checked
                        // before the password, so at most one toast appears.
                        if(name.equals("")){
                            ToastUtil.getInstance().show( "请填写用户名");
                            return;
                        }

                        if(password.equals("")){
                            ToastUtil.getInstance().show( "请填写密码");
                            return;
                        }

                    noOnclickListener.onNoClick(name, password);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Each text is applied only when set, and its colour only together with it. These fields
        // are read here once, so values set after initData do not show.
        if (titleStr != null) {
            titleTv.setText(titleStr);
            titleTv.setTextColor(titleColor);
        }

        if (messageStr != null) {
            messageTv.setText(messageStr);
            messageTv.setTextColor(messageColor);
        }

        if (yesStr != null) {
            yes.setText(yesStr);
            yes.setTextColor(yesColor);
        }

        if (noStr != null) {
            no.setText(noStr);
            no.setTextColor(cancleColor);
        }


        if(yesBackColor!=0){
            yes.setBackgroundColor(yesBackColor);
        }

        if(cancleBackColor !=0){
            no.setBackgroundColor(cancleBackColor);
        }
    }

    @Override
    public void initView() {
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        // The title and first-field ids come from other modules' R classes, so the layout must
        // contain views with those ids.
        titleTv = (TextView) findViewById(jiguang.chat.R.id.title);
        messageTv = (EditText) findViewById(com.norvavel.sxt.R.id.message);
        messageTv1 = (EditText) findViewById(R.id.message1);
        setCancelable(dismissByBack, dismissByOutside);
    }

    /**
     * The colour is applied only if titleStr is non-null.
     */
    public ShowDialog_collection setTitle(String titleStr, int titleColor) {
        this.titleStr = titleStr;
        this.titleColor = titleColor;
        return this;
    }

    public ShowDialog_collection setName(String nameStr) {
        this.nameStr = nameStr;
        return this;
    }

    public ShowDialog_collection setMessage(String messageStr, int messageColor) {
        this.messageStr = messageStr;
        this.messageColor = messageColor;
        return this;
    }

    /**
     * Text and colour for the yes button, which only notifies its listener.
     */
    public ShowDialog_collection setYesColor(String yesStr, int yesColor) {
        this.yesColor = yesColor;
        this.yesStr = yesStr;
        return this;
    }

    public ShowDialog_collection setYesBackColor(int yesBackColor) {
        this.yesBackColor = yesBackColor;
        return this;
    }

    public ShowDialog_collection setEdit(boolean yesEditText) {
        this.yesEditText = yesEditText;
        return this;
    }

    /**
     * Text and colour for the no button, which is the one that checks and submits the credentials.
     */
    public ShowDialog_collection setCancleColor(String noStr, int cancleColor) {
        this.cancleColor = cancleColor;
        this.noStr = noStr;
        return this;
    }

    public ShowDialog_collection setCancleBackColor(int cancleBackColor) {
        this.cancleBackColor = cancleBackColor;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.show_dialog_collection;
    }
}
