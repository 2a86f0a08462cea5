/*
 * Lets the user view and edit the real name and ID card number held by the user center service.
 * init wires the back arrow and a right-hand title button, then getData fetches the stored record
 * with the cached user center token and pre-fills both fields. The button runs check, which
 * requires both fields, and then submit, which posts them as a JSON string and closes the screen
 * once the server accepts it.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.bean.KDJSUserBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.util.StatusBarUtil;

import org.json.JSONObject;

public class RealNameActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_right;
    private EditText ed_name,ed_id_card;

    public static void start(Context context){
        Intent intent = new Intent(context,RealNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,0);

        ((TextView)$(R.id.tv_title)).setText(R.string.real_name);
        tv_right = $(R.id.tv_right);
        ed_name = $(R.id.ed_name);
        ed_id_card = $(R.id.ed_id_card);

        $(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);

        tv_right.setText(getString(R.string.complete_headline));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setTextColor(getResources().getColor(R.color.color_333333));
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                check();
                break;
        }
    }

    public void getData(){
        // The token goes in the query string, giving a URL of the form USERS?token=abc for a token
        // abc.
        String url = String.format("%s?token=%s", KjdsAPI.USERS, UserInfoCache.getInstance().getUserInfo().userCenterToken);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<KDJSUserBean>() {
            @Override
            public void onError(int code, String error) {
                loading(false);
                ToastUtil.getInstance().show(error);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(KDJSUserBean data) {
                loading(false);
                // A null body leaves both fields untouched.
                if (data != null){
                    ed_name.setText(data.getName());
                    ed_id_card.setText(data.getIDcard());
                }
            }
        });
    }

    private void check(){
        // The name is checked first, so when both fields are blank only the name prompt is shown.
        if (isEmpty(ed_name.getText())){
            ToastUtil.getInstance().show(R.string.name_hit);
            return;
        }

        if (isEmpty(ed_id_card.getText())){
            ToastUtil.getInstance().show(R.string.id_card_input);
            return;
        }
        submit();
    }

    private void submit(){
        loading(true);

        // The body is a JSON object sent as a string under the parameter data: the phone comes
        // from the cached user, both inputs are trimmed, and IDtype is always the literal 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("phone", UserInfoCache.getInstance().getUserInfo().userphone);
            jsonObject.putOpt("name", ed_name.getText().toString().trim());
            jsonObject.putOpt("IDcard", ed_id_card.getText().toString().trim());
            jsonObject.putOpt("IDtype", "1");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Uses the same USERS endpoint as getData, but as a post, with the token passed as a
        // separate parameter instead of in the query.
        HttpManager.post().url(KjdsAPI.USERS)
                .addParams("data", jsonObject.toString())
                .addParams("token", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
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
                    public void onSuccess(BaseResponse s) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.modify_success);
                        finish();
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_real_name;
    }
}
