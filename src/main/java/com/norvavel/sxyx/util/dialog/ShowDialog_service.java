/*
 * A two-button dialog that also shows the bundled protocol.html page in a WebView and can show an
 * optional name field in place of the message. The chained setters only store text, colors and
 * flags in fields. initView finds the views, starts the page load, configures the WebView and
 * applies the two cancel flags. initData copies the stored values into the views, skipping null
 * strings and zero background colors. initEvent forwards each button tap to its listener, if one
 * is set; a value stored after initData has run is not pushed to the views by this class.
 */
package com.norvavel.sxyx.util.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.kdb.widget.BaseDialog;
import com.norvavel.sxyx.R;

public class ShowDialog_service extends BaseDialog {

    private Button yes;
    private Button no;
    private TextView titleTv;
    private TextView messageTv;
    /**
     * May stay null; a tap on that button then does nothing here, and the dialog is not dismissed
     * by this class.
     */
    private onNoOnclickListener noOnclickListener;
    private onYesOnclickListener yesOnclickListener;

    private String titleStr;
    private String messageStr;
    private String yesStr,noStr,nameStr;
    private int titleColor;
    private int messageColor;
    private int yesColor;
    /**
     * Zero means keep the layout's own background, so a fully transparent color (0x00000000)
     * cannot be set, because it equals the sentinel.
     */
    private int yesBackColor = 0;
    private int cancleBackColor = 0;
    private int cancleColor;
    /**
     * When true, initData shows name_l and hides messageTv, even if a message was set.
     */
    private boolean yesEditText = false;
    /**
     * Public so callers can read the typed name from their yes listener.
     */
    public EditText name;
    /**
     * Stored here, but only applied through setCancelable(dismissByBack, dismissByOutside) when
     * initView runs; changing it later has no effect on a built dialog.
     */
    private boolean dismissByBack; //是否按返回取消对话框
    private boolean dismissByOutside; //是否触摸外部取消对话框
    private LinearLayout name_l;
    private Context context;
    private WebView wv_service;

    public ShowDialog_service(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ShowDialog_service setDissmissByBack(boolean dismissByBack) {
        this.dismissByBack = dismissByBack;
        return this;
    }

    public ShowDialog_service setDissmissByOutside(boolean dismissByOutside) {
        this.dismissByOutside = dismissByOutside;
        return this;
    }

    public ShowDialog_service setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
        return this;
    }

    public ShowDialog_service setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
        return this;
    }

    @Override
    public void initEvent() {
        // Neither button dismisses the dialog here; closing is left to the listener.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Each color is applied only together with its text, so a color passed as 0 makes that
        // text fully transparent.
        if(titleStr != null) {
            titleTv.setText(titleStr);
            titleTv.setTextColor(titleColor);
        }
        if(messageStr != null) {
            messageTv.setText(messageStr);
            messageTv.setTextColor(messageColor);
        }

        if(yesStr != null) {
            yes.setText(yesStr);
            yes.setTextColor(yesColor);
        }

        if(noStr != null) {
            no.setText(noStr);
            no.setTextColor(cancleColor);
        }
        if(yesBackColor != 0){
            yes.setBackgroundColor(yesBackColor);
        }
        if(cancleBackColor != 0){
            no.setBackgroundColor(cancleBackColor);
        }

        // Runs after the message text is set, so the message is hidden whenever the edit field is
        // shown.
        if (yesEditText) {
            name_l.setVisibility(View.VISIBLE);
            messageTv.setVisibility(View.GONE);
        }
        // Prefills the edit field even when yesEditText is false and the field stays hidden.
        if (nameStr != null){

            name.setText(nameStr);
        }
    }

    @Override
    public void initView() {
        // The casts need the layout from getLayoutId to hold these ids with matching view types; a
        // missing id gives null and fails on first use.
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);
        name = (EditText) findViewById(R.id.name);
        name_l = (LinearLayout) findViewById(R.id.name_l);
        wv_service = (WebView)findViewById(R.id.wv_service);
        wv_service.loadUrl("file:///android_asset/protocol.html");
        initWebview();
        // dismissByBack and dismissByOutside are read here, so setDissmissByBack and
        // setDissmissByOutside must be called before the views are built.
        setCancelable(dismissByBack,dismissByOutside);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        // Keeps focus away from the page, so the buttons and the name field keep keyboard focus.
        wv_service.setFocusable(false);
        final WebSettings webSettings = wv_service.getSettings();
        webSettings.setJavaScriptEnabled(true);// 启用支持javascript
        // Together with the next line, the page is laid out at its full width and scaled to fit
        // the view.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 不允许缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 不允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置数据库
        webSettings.setDatabaseEnabled(true);

        // Every link the page follows is loaded in this same WebView; returning true stops the
        // system from handing it to another app.
        wv_service.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted()", "url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("onPageFinished()", "onPageFinished() " + view);
                // After each page load, image loading is switched on and network images are
                // unblocked.
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }
        });

    }


    /**
     * Stores only; the title view is filled from these fields in initData.
     */
    public ShowDialog_service setTitle(String title, @ColorInt int color) {
        titleStr = title;
        titleColor = color;
        return this;
    }

    public ShowDialog_service setName(String name) {
        nameStr = name;
        return this;
    }

    public ShowDialog_service setMessage(String message, @ColorInt int color) {
        messageStr = message;
        messageColor = color;
        return this;
    }

    public ShowDialog_service setYesColor(String yes,@ColorInt int yesColor) {
        this.yesColor = yesColor;
        this.yesStr = yes;
        return this;
    }
    /**
     * Pass 0 to keep the layout background; see yesBackColor.
     */
    public ShowDialog_service setYesBackColor(@ColorInt int backYesColor) {
        this.yesBackColor = backYesColor;
        return this;
    }
    /**
     * Set before initData runs to show the name field instead of the message.
     */
    public ShowDialog_service setEdit(boolean yesEditText) {
        this.yesEditText = yesEditText;
        return this;
    }
    /**
     * The no button's text and its text color travel together, as with setYesColor.
     */
    public ShowDialog_service setCancleColor(String no, @ColorInt int noColor) {
        this.cancleColor = noColor;
        this.noStr = no;
        return this;
    }
    public ShowDialog_service setCancleBackColor(@ColorInt int backNoColor) {
        this.cancleBackColor = backNoColor;
        return this;
    }

    @Override
    public int getLayoutId() {
        // Layout that initView searches for yes, no, title, message, name, name_l and wv_service.
        return R.layout.show_dialog_service;
    }

    /**
     * Callbacks for the two buttons; implementations decide whether to dismiss.
     */
    public interface onNoOnclickListener {
        void onNoClick();
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

}
