/*
 * Shows the user's invitation QR code. init fills in the invite text from cached user info and
 * requests the code image address from the server, and the reply stores that address in qrcode_url
 * and loads it into the image view. Tapping the image previews it full screen, the save button
 * downloads it through the image loader, and the share button opens a bottom popup carrying the
 * address and the bitmap currently shown. qrcode_url stays null until the request succeeds, so the
 * other actions depend on that reply having arrived.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.QRCodeResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_qrcode;

    private TextView tv_invite_code;

    private SharePopupWindow sharePopupWindow;

    /**
     * Set only on the UI thread inside getQRCode's success handler, and read by preview, save and
     * share.
     */
    private String qrcode_url;

    public static void start(Context context){
        Intent intent = new Intent(context,QRCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);
        ((TextView)$(R.id.tv_title)).setText(R.string.share_app);

        iv_qrcode = $(R.id.iv_qrcode);
        tv_invite_code = $(R.id.tv_invite_code);

        LoginResponse.UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        // The displayed code is the invite_code label followed directly by the cached phone
        // number, with no separator.
        tv_invite_code.setText(getString(R.string.invite_code) + userInfo.userphone);

        iv_qrcode.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.btn_share).setOnClickListener(this);
        $(R.id.btn_save).setOnClickListener(this);

        getQRCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_qrcode:
                // Before the server reply arrives, or if it came back empty, tapping the image
                // does nothing.
                if (qrcode_url != null && qrcode_url.length() > 0) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(qrcode_url);
                    ImagePreviewFragment.newInstance(list, 0).show(getSupportFragmentManager(), "qrcode");
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_share:
                share();
                break;
            case R.id.btn_save:
                // The loading indicator is turned off only inside the save callback, which then
                // toasts success or failure.
                loading(true);
                ImageLoaderImpl.getInstance().saveImage(qrcode_url, new ImageLoaderImpl.CallBack() {
                    @Override
                    public void onSave(boolean success) {
                        loading(false);
                        ToastUtil.getInstance().show(success?R.string.save_success:R.string.save_fail);
                    }
                });
                break;
        }
    }

    private void share(){
        try{
            // Created on the first share and reused on later taps.
            if (sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(this);
            }
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.type = 1;
            shareInfo.title = getString(R.string.sumsoar);
            shareInfo.url = "http://www.shopsite.example";
            shareInfo.image_url = qrcode_url;
            // Assumes the image view holds a BitmapDrawable; if it does not, or nothing is shown
            // yet, the exception is caught below and printed, and no popup appears.
            shareInfo.bmp = ((BitmapDrawable) iv_qrcode.getDrawable()).getBitmap();
            sharePopupWindow.setShareInfo(shareInfo);
            sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getQRCode(){
        loading(true);
        HttpManager.post().url(WebAPI.SHAREQRCODE).execute(new HttpManager.ResponseCallback<QRCodeResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String error) {
                loading(false);
                ToastUtil.getInstance().show(error);
            }

            @Override
            public void onSuccess(final QRCodeResponse response) {
                loading(false);
                // A null response only clears the indicator; the image stays empty and no toast is
                // shown.
                if (response != null) {
                    // Posting to the image view runs the assignment and the image load on the UI
                    // thread, which the view update needs.
                    iv_qrcode.post(new Runnable() {
                        @Override
                        public void run() {
                            qrcode_url = response.data;
                            ImageLoaderImpl.getInstance().display(qrcode_url, iv_qrcode, 0, 0);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_qrcode;
    }
}
