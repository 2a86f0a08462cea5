/*
 * Takes a category name from one text field, shows a live character counter, and posts the name
 * with the cached user token to the add-type endpoint. On success it closes and announces the new
 * category on the EventBus.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class AddTypeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private EditText et_type_name;

    private TextView tv_text_count;


    public static void start(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, AddTypeActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected int getLayout() {
        return com.norvavel.sxyx.R.layout.activity_add_type;
    }


    @Override
    protected void init(Bundle bundle) {
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        tv_right = $(R.id.tv_right);
        et_type_name = $(com.norvavel.sxyx.R.id.et_type_name);
        tv_text_count = $(com.norvavel.sxyx.R.id.tv_text_count);

        // tv_right is made visible and serves as the submit button.
        tv_right.setVisibility(View.VISIBLE);


        tv_title.setText("添加分类");
        tv_right.setText("完成");

        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        et_type_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For lengths up to 8 the counter updates, so 5 characters show 5/8. Past 8 the
                // counter keeps its last value and each further change shows a toast instead.
                if (s.length() >= 0 && s.length() <= 8) {
                    tv_text_count.setText(String.format("%s/8", s.length()));
                } else {
                    ToastUtil.getInstance().show("超出可输入范围");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_right) {
            // Only an empty field is rejected here; the name sent is the trimmed text.
            if (et_type_name.getText().toString().length() == 0) {
                ToastUtil.getInstance().show("请输入类别");
                return;
            }
            addType(et_type_name.getText().toString().trim());
        }
    }


    /**
     * Reads the token from the cached user info at call time. onError shows the server's message,
     * and onFail shows a fixed failure toast. On success the screen finishes and then
     * EVENT_ADDTYPE is posted on the default EventBus so subscribers can reload.
     */
    private void addType(final String name) {

        HttpManager.getInstance()
                .post()
                .url(KdbAPI.ADDTYPE)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .addParams("name", name)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtil.getInstance().show(errMsg);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().show("提交失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        ToastUtil.getInstance().show("提交成功");
                        finish();
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADDTYPE));
                    }
                });
    }
}
