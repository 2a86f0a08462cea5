/*
 * Shows an empty-state screen for either balance or points. The icon, the Chinese and English
 * messages and the title are chosen from the int "type" extra. Type 0 means balance and is also
 * the default when the extra is missing; type 1 means points.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.kjds.R;

/**
 *   功能描述：空
 */
public class KJDSEmptyAct extends BaseActivity implements View.OnClickListener {
    private ImageView iv_icon;
    private TextView tv_empty;
    private TextView tv_empty_en;
    private int image;
    private String empty;
    private String empty_en;
    /**
     * Read from the "type" extra in init and used only by the switch that fills image, empty and
     * empty_en.
     */
    private int type;

    public static void start(Context context, int type){
        Intent intent = new Intent(context,KJDSEmptyAct.class);
        intent.putExtra("type",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.act_kjds_empty;
    }

    @Override
    protected void init(Bundle bundle) {
        iv_icon=$(R.id.iv_icon_empty);
        tv_empty=$(R.id.tv_empty);
        tv_empty_en=$(R.id.tv_empty_en);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_back).setOnClickListener(this);

        type=getIntent().getIntExtra("type",0);
        // Only 0 and 1 are handled. Any other value leaves image at 0, leaves both texts null and
        // leaves the title unset when they are applied below.
        switch(type){
            case 0:
                image= R.mipmap.no_balance;
                empty = "暂无余额";
                empty_en = "There is no balance~";
                ((TextView)$(R.id.tv_title)).setText(getString(R.string.balance));
                break;
            case 1:
                image= R.mipmap.no_integral;
                empty = "暂无积分";
                empty_en = "No points yet~";
                ((TextView)$(R.id.tv_title)).setText(getString(R.string.integral));
                break;
        }

        iv_icon.setImageResource(image);
        tv_empty.setText(empty);
        tv_empty_en.setText(empty_en);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back icon and the back text both close the screen through onBackPressed.
        if (id == R.id.iv_back || id == R.id.tv_back){
            onBackPressed();
        }
    }
}
