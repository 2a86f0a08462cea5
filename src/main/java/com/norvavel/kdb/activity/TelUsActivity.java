/*
 * Shows the service-phone screen. start opens it from any Context, getLayout supplies its layout,
 * and init wires the back arrow and the phone number.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.norvavel.kdb.R;
import com.norvavel.sxyx.base.BaseActivity;

/**
 * "Contact us": the service telephone; tapping it opens the dialer.
 */
public class TelUsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TelUsActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_tel_us;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        TextView tv_phone = $(R.id.tv_phone);
        // The number is read from the TextView at tap time, so the dialer gets whatever text it
        // shows. ACTION_DIAL only pre-fills the dialer and needs no call permission.
        tv_phone.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText()))));
    }
}
