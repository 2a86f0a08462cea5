package com.norvavel.sxyx.wxapi;

import com.norvavel.kjds.utils.KJDSEventCenter;
import com.norvavel.sxyx.util.EventCenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat Pay's result: posted to the screen that paid, the cross-border shop's pay screen
 * (events 44 / 45) and the mall's order list (54 / 55).
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; any other response type is dropped here with nothing
        // posted.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // Both event kinds go out on every pay result, so each listening screen gets the
            // outcome whichever one started the payment.
            EventBus.getDefault().post(KJDSEventCenter.create(paid ? KJDSEventCenter.KJDS_EVENT_PAY_SUCCESS : KJDSEventCenter.KJDS_EVENT_PAY_FAIL));
            EventBus.getDefault().post(EventCenter.create(paid ? EventCenter.EVENT_PAYSUCCESS : EventCenter.EVENT_PAYFAIL));
        }
    }
}
