/*
 * Sets up the wallet screen's title bar, with the main title, a visible right-hand title and a
 * back icon, and reacts to the back icon by going back.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView title;
    private TextView right_title;
    private Button mWithdraw;

    public static void start(Context context){
        Intent intent = new Intent(context,MyWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        iv_back=(ImageView)$(R.id.iv_back);
        title=(TextView)$(R.id.tv_title);
        right_title=(TextView)$(R.id.tv_right);
        mWithdraw=(Button)$(R.id.bt_withdraw);

        title.setText(getString(R.string.min_wallet));
        right_title.setText(getString(R.string.wallet_detail));

        // The right-hand title is made visible here, and the activity is also set as its click
        // listener.
        right_title.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        right_title.setOnClickListener(this);
    }

    private void getData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_wallet;
    }

    @Override
    public void onClick(View v) {
        // The switch has a branch only for the back icon, so a click from any other view,
        // including the right-hand title, runs the empty default.
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
