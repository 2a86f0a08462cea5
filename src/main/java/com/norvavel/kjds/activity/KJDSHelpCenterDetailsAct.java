/*
 * Shows one help page chosen by the integer type extra. getLayout reads the type and maps 1 to 4
 * onto a layout, and init then relies on that stored type while binding the shared title and back
 * icon. Only type 4 binds a tax-rate image, which on tap opens ImagePreviewFragment on a bundled
 * mipmap.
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
import com.norvavel.kjds.utils.ImagePreviewFragment;

import java.util.ArrayList;

public class KJDSHelpCenterDetailsAct extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;

    private ImageView iv_tax_rate_table;

    private int type;

    /**
     * Holds the image to preview as the mipmap resource id converted to a string; it is filled
     * only for type 4.
     */
    private ArrayList<String> preList = new ArrayList<>();

    public static void start(Context context, int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, KJDSHelpCenterDetailsAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {

        // The type is read here because getLayout chooses the page layout, and init later uses the
        // same field.
        type = getIntent().getIntExtra("type", -1);

        // A missing type extra reads as -1, and the screen is finished.
        if (type == -1){
            finish();
        }

        if (type == 1){
            return R.layout.helpcenter_cancel_order;
        }else if (type == 2){
            return R.layout.help_prevent_fraud;
        }else if (type == 3){
            return R.layout.helpcenter_tax_description;
        }else if (type == 4){
            return R.layout.helpcenter_tax_rate_table;
        }
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.iv_back).setOnClickListener(this);
        tv_title = $(R.id.tv_title);

        tv_title.setText("帮助中心");
        // iv_tax_rate_table is bound and given a click listener only for type 4, the tax-rate
        // table layout.
        if (type == 4){
            iv_tax_rate_table = $(R.id.iv_tax_rate_table);
            iv_tax_rate_table.setOnClickListener(this);
            preList.add(R.mipmap.tax_rate_table + "");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_tax_rate_table) {
            // Previews preList from index 0, passing setIsMipmap(true) because its single entry is
            // a resource id in string form.
            ImagePreviewFragment.newInstance(preList, 0).setIsMipmap(true).show(getSupportFragmentManager(),"view");
        }
    }
}
