/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, whatever its
 * action.
 */
package com.norvavel.sxyx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		WXAPIFactory.createWXAPI(context, null).registerApp(
				"YOUR_WECHAT_APP_ID");
	}
}
