/*
 * Shares to WeChat chat or moments through the WeChat open SDK, and sends every other ShareType
 * straight to onError with a string resource. The singleton keeps no state: each share creates its
 * own IWXAPI and builds an image or web page message. It attaches a thumbnail from bmp and reports
 * completion as soon as the request has been handed to WeChat.
 */
package com.norvavel.baselibrary.util.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norvavel.baselibrary.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享助手: WeChat friends and moments through the WeChat SDK; QQ, QZone and Weibo have no SDK in
 * this build and report an error.
 */
public class ShareHelper {

    /**
     * share routes only WECHAT and WECHAT_MOMENTS; the other three always reach onError.
     */
    public enum ShareType {WECHAT_MOMENTS, WECHAT, QQ, QQ_ZONE, WEIBO}

    public interface ShareCallback {
        void onComplete();

        void onError(String errorMsg);

        void onCancel();
    }

    public static class ShareInfo {
        public String title;
        public String description;
        public String url;
        public String image_url;
        /**
         * 1 shares bmp as a picture; otherwise a web page (url) with bmp as its thumbnail.
         */
        public int type;
        public Bitmap bmp;
    }

    private static final ShareHelper instance = new ShareHelper();

    public static ShareHelper getInstance() {
        return instance;
    }

    private ShareHelper() {
    }

    public void share(Activity activity, ShareType type, ShareInfo info, ShareCallback callback) {
        // callback must be non-null, since every path calls it exactly once.
        if (type == ShareType.WECHAT || type == ShareType.WECHAT_MOMENTS) {
            shareWechat(activity, type == ShareType.WECHAT_MOMENTS, info, callback);
        } else {
            callback.onError(activity.getString(R.string.share_unavailable));
        }
    }

    /**
     * Results of QQ shares would come back here; without the QQ SDK there are none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void shareWechat(Activity activity, boolean moments, ShareInfo info, ShareCallback callback) {
        // A fresh API object is created for each share, from the app id in LoginHelper.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, LoginHelper.WECHAT_APP_ID, false);
        // When WeChat is missing, the share stops here with onError and nothing is sent.
        if (!api.isWXAppInstalled()) {
            callback.onError(activity.getString(R.string.wechat_not_install));
            return;
        }
        WXMediaMessage msg;
        // type 1 without a bitmap falls through to the web page branch, so it shares the url
        // instead.
        if (info.type == 1 && info.bmp != null) {
            msg = new WXMediaMessage(new WXImageObject(info.bmp));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = info.url;
            msg = new WXMediaMessage(webpage);
            msg.title = info.title;
            msg.description = info.description;
        }
        if (info.bmp != null) {
            // Scaled to a fixed 120×120, so a non-square bitmap is stretched. Then it is
            // compressed as JPEG at quality 80, for picture and web page shares alike.
            Bitmap thumb = Bitmap.createScaledBitmap(info.bmp, 120, 120, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Moments maps to the timeline scene and chat to the session scene.
        req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returning true only means WeChat accepted the request, so onComplete fires
        // before the user finishes sharing; this class never calls onCancel.
        if (api.sendReq(req)) {
            callback.onComplete();
        } else {
            callback.onError(activity.getString(R.string.share_fail));
        }
    }
}
