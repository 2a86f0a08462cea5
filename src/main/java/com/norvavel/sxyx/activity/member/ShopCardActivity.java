/*
 * Shows a member's shop card, fetched by id and a string type. Type "1" reads a personal-card
 * response, and any other type reads a company response and hides the WeChat and QQ rows. Each
 * phone button takes the number currently shown in its own TextView, stores it in phone and calls
 * call(). call() asks for confirmation and then opens the dialer with that number filled in. The
 * copy button puts the displayed bank account number onto the clipboard.
 */
package com.norvavel.sxyx.activity.member;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.CompanyShopCardResponse;
import com.norvavel.sxyx.bean.PersonShopCardResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

public class ShopCardActivity extends BaseActivity implements View.OnClickListener {



    /**
     * type is compared only to "1"; any other value, including null, is treated as a company card.
     */
    private String id,type;
    private ImageView iv_head,iv_vip;
    private TextView tv_shop,tv_address,tv_description,tv_name,tv_phone,tv_telphone,tv_wechat,tv_qq,tv_email,tv_bank_number,tv_bank,tv_bank_user;
    private View layout_wechat,layout_qq;


    public static void start(Context context, String id,String type){
        Intent intent = new Intent(context, ShopCardActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,Color.TRANSPARENT);
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        TextView tv_title  = (TextView) $(R.id.tv_title);
        tv_title.setText("商铺名片");
        $(R.id.iv_back).setOnClickListener(this);

        iv_head = (ImageView) $(R.id.iv_head);
        iv_vip = (ImageView) $(R.id.iv_vip);
        tv_shop = (TextView) $(R.id.tv_shop);
        tv_address = (TextView) $(R.id.tv_address);
        tv_description = (TextView) $(R.id.tv_description);
        tv_name = (TextView) $(R.id.tv_name);
        tv_phone = (TextView) $(R.id.tv_phone);
        tv_telphone = (TextView) $(R.id.tv_telphone);
        tv_wechat = (TextView) $(R.id.tv_wechat);
        tv_qq = (TextView) $(R.id.tv_qq);
        tv_email = (TextView) $(R.id.tv_email);
        tv_bank_number = (TextView) $(R.id.tv_bank_number);
        tv_bank = (TextView) $(R.id.tv_bank);
        tv_bank_user = (TextView) $(R.id.tv_bank_user);


        $(R.id.btn_phone).setOnClickListener(this);
        $(R.id.btn_telphone).setOnClickListener(this);
        $(R.id.tv_copy).setOnClickListener(this);

        // Both branches call the same endpoint with the same parameters; only the response class
        // and the hidden rows differ.
        if("1".equals(type)){
            getPersonData();
        }else{
            getCompanyData();
            $(R.id.layout_wechat).setVisibility(View.GONE);
            $(R.id.layout_qq).setVisibility(View.GONE);
        }
    }

    /**
     * Written in onClick just before call(), and read later inside the dialog's confirm callback.
     */
    private String phone;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_phone:
                // Before the data loads the text is empty, and call() then does nothing.
                phone = tv_phone.getText().toString();
                call();
                break;
            case R.id.btn_telphone:
                phone = tv_telphone.getText().toString();
                call();
                break;
            case R.id.tv_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the account number.
                cmb.setPrimaryClip(ClipData.newPlainText("o.o", tv_bank_number.getText()));
                ToastUtil.getInstance().show(getString(R.string.copyied));
                break;
        }
    }

    private void getPersonData(){
        HttpManager.post().url(WebAPI.GETMEMBERCARD).addParams("id",id).addParams("type",type).execute(new HttpManager.ResponseCallback<PersonShopCardResponse>() {
            @Override
            public void onSuccess(PersonShopCardResponse response) {

                // A personal card maps username to the shop name and signature to the description.
                PersonShopCardResponse.PersonShopCardInfo info = response.data;

                tv_shop.setText(info.username);
                tv_address.setText(info.address);
                tv_description.setText(info.signature);
                tv_name.setText(info.name);
                tv_phone.setText(info.mobile);
                tv_telphone.setText(info.tel);
                tv_wechat.setText(info.WX);
                tv_qq.setText(info.QQ);
                tv_email.setText(info.email);
                tv_bank_number.setText(info.opening_account);
                tv_bank.setText(info.opening_bank);
                tv_bank_user.setText(info.account_holder);
                // Here only a null URL is skipped. The company branch also skips empty URLs and
                // passes an extra drawable resource.
                if(info.logo_url!=null) {
                    ImageLoaderImpl.getInstance().displayCircle(info.logo_url, iv_head);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void getCompanyData(){
        HttpManager.post().url(WebAPI.GETMEMBERCARD).addParams("id",id).addParams("type",type).execute(new HttpManager.ResponseCallback<CompanyShopCardResponse>() {
            @Override
            public void onSuccess(CompanyShopCardResponse response) {
                CompanyShopCardResponse.CompanyShopCardInfo info = response.data;

                // The company tel fills tv_phone, and tv_telphone is never set in this branch, so
                // the second call button reads whatever text the layout gives that view.
                tv_shop.setText(info.company);
                tv_address.setText(info.adds);
                tv_description.setText(info.business);
                tv_name.setText(info.contact);
                tv_phone.setText(info.tel);
                tv_email.setText(info.email);
                tv_bank_number.setText(info.opening_account);
                tv_bank.setText(info.opening_bank);
                tv_bank_user.setText(info.account_holder);
                if(!isEmpty(info.logo_url)) {
                    ImageLoaderImpl.getInstance().displayCircle(info.logo_url, iv_head,R.mipmap.iv_head);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * An empty number does nothing. ACTION_DIAL only opens the dialer with "tel:" plus the number,
     * so the user still places the call.
     */
    private void call(){
        if(!isEmpty(phone)) {
            DialogHelper.show(this, "确定要拨打电话吗?", "拨打", "取消", new DialogHelper.DialogHelperCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_shop_card;
    }
}
