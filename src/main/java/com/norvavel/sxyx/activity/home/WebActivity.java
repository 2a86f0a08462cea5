/*
 * Shows a page in a WebView under a caller-supplied title, with an optional share button. The
 * start methods pack the title, the URL and, when share data is given, four share fields into the
 * Intent. init rebuilds a ShareInfo only when share_url is present, and that also decides whether
 * the share icon shows. Back steps through the WebView history before closing, and activity
 * results go on to ShareHelper.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;

/**
 * 网页：标题栏显示调用方给的标题，带分享信息时显示分享按钮
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ShareHelper.ShareInfo shareInfo;

    public static void start(Context context, String title, String url) {
        start(context, title, url, null);
    }

    public static void start(Context context, String title, String url, ShareHelper.ShareInfo share) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Without share data no share extras are written, and init reads that as "hide the share
        // button".
        if (share != null) {
            intent.putExtra("share_title", share.title);
            intent.putExtra("share_description", share.description);
            intent.putExtra("share_url", share.url);
            intent.putExtra("share_image_url", share.image_url);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        $(R.id.iv_back).setOnClickListener(this);
        // The presence of share_url alone decides this; the other three share fields may still be
        // null.
        if (getIntent().hasExtra("share_url")) {
            shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = getIntent().getStringExtra("share_title");
            shareInfo.description = getIntent().getStringExtra("share_description");
            shareInfo.url = getIntent().getStringExtra("share_url");
            shareInfo.image_url = getIntent().getStringExtra("share_image_url");
        }
        View iv_share = $(R.id.iv_share);
        iv_share.setVisibility(shareInfo == null ? View.GONE : View.VISIBLE);
        iv_share.setOnClickListener(this);
        webView = $(R.id.webView);
        // JavaScript is enabled for every page loaded in this screen.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A null URL leaves the page blank instead of loading anything.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_share) {
            SharePopupWindow popupWindow = new SharePopupWindow(this);
            popupWindow.setShareInfo(shareInfo);
            popupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; the screen closes only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareHelper so its share callbacks get their outcome.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
