/*
 * Shows the user's linked login accounts as two rows and lets them unlink one. The cached user's
 * two-character authorizeStr decides which rows are visible. Tapping a row opens a confirmation
 * dialog. On confirm, the platform code ("0" or "1") is posted to the unbind endpoint. The string
 * the server returns replaces the cached flags and sets the row visibility again.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.UnbindResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

public class UnbindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts the screen with no extras, because everything it shows comes from the cached user
     * info.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UnbindActivity.class));
    }

    /**
     * Kept as fields so the unbind success callback can show or hide the rows after the server
     * replies.
     */
    private View layout_wechat, layout_qq;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(R.string.unbind);
        $(R.id.iv_back).setOnClickListener(this);
        layout_wechat = $(R.id.layout_wechat);
        layout_qq = $(R.id.layout_qq);

        layout_wechat.setOnClickListener(this);
        layout_qq.setOnClickListener(this);

        LoginResponse.UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        // authorizeStr is read as two flags: the first character drives the wechat row and the
        // second the qq row, and '1' means shown. For example, "10" shows only the wechat row. A
        // null string or any other length leaves both rows as the layout defines them.
        if (userInfo.authorizeStr != null && userInfo.authorizeStr.length() == 2) {
            char[] c = userInfo.authorizeStr.toCharArray();
            layout_wechat.setVisibility(c[0] == '1' ? View.VISIBLE : View.GONE);
            layout_qq.setVisibility(c[1] == '1' ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_wechat:
                // Platform code "0" matches the first character of authorizeStr and "1" matches
                // the second.
                unbindDialog("0");
                break;
            case R.id.layout_qq:
                unbindDialog("1");
                break;
        }
    }

    private void unbindDialog(String type) {
        // The request is sent only from onConfirm; cancelling sends nothing and changes no state.
        DialogHelper.show(this, R.string.quit_unbind_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                unbind(type);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void unbind(String type) {
        // Each of the three callbacks below calls loading(false) to match this.
        loading(true);
        HttpManager.post()
                .url(WebAPI.UNBIND)
                .addParams("platform", type)
                .execute(new HttpManager.ResponseCallback<UnbindResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(UnbindResponse unbindResponse) {
                        loading(false);
                        try {
                            LoginResponse.UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
                            // The returned data is written onto the cached user object, so later
                            // checks of authorizeStr in this class read the new flags.
                            userInfo.authorizeStr = unbindResponse.data;
                            if (userInfo.authorizeStr != null && userInfo.authorizeStr.length() == 2) {
                                char[] c = userInfo.authorizeStr.toCharArray();
                                layout_wechat.setVisibility(c[0] == '1' ? View.VISIBLE : View.GONE);
                                layout_qq.setVisibility(c[1] == '1' ? View.VISIBLE : View.GONE);
                            }else{
                                layout_wechat.setVisibility(View.GONE);
                                layout_qq.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_unbind;
    }
}
