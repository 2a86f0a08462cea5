package com.norvavel.sxyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvavel.baselibrary.util.share.LoginHelper;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.sxyx.util.EventCenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat Pay's result: posted to the screen that paid, the cross-border shop's pay screen
 * (events 44 / 45) and the mall's order list (54 / 55).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, LoginHelper.WECHAT_APP_ID, false).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            EventBus.getDefault().post(KJDSEventCenter.create(paid ? KJDSEventCenter.KJDS_EVENT_PAY_SUCCESS : KJDSEventCenter.KJDS_EVENT_PAY_FAIL));
            EventBus.getDefault().post(EventCenter.create(paid ? EventCenter.EVENT_PAYSUCCESS : EventCenter.EVENT_PAYFAIL));
        }
    }
}
