/*
 * Shows the details of one published service, fetched by the id passed to start(). init finds the
 * views, sets up the picture banner and calls getData. getData posts the id and the optional type
 * extra and, on success, keeps the response in info and fills the banner, the text rows, the
 * avatar and the chat and favorite buttons. info stays null until that success, so sharing does
 * nothing before then. The favorite button's current text decides whether follow() adds or removes
 * the favorite.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.HomeServiceDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Clicks from back, share, call, chat and favorite all go through onClick, which switches on the
 * view id.
 */
public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Kept in a field so onDestroy can drop the reference to the detail callback.
     */
    private HttpManager.ResponseCallback callback;
    private String id;
    private Banner banner;
    private View layout_empty;
    private TextView tv_goods_name,tv_description,tv_service_type,tv_pay_method,tv_price,
            tv_deadline,tv_shop,tv_phone,tv_call,tv_publish_time;
    private Button btn_chat, btn_follow;
    /**
     * Thumbnail URLs in the order of info.pic_urls. Null until a response with at least one
     * picture arrives, which is why the banner click checks it.
     */
    private ArrayList<String> images;
    private ImageView iv_head;
    /**
     * Null until getData succeeds; share, follow and the dial action all read fields from it.
     */
    private HomeServiceDetailResponse.ServiceDetailInfo info;
    private String user_id, user_phone, user_name;
    private SharePopupWindow sharePopupWindow;

    public static void start(Context context, String id) {
        start(context, id, null);
    }

    /**
     * The type extra is sent unchanged as the "type" parameter in getData, so the one-argument
     * start sends null for it.
     */
    public static void start(Context context, String id, String type) {
        Intent intent = new Intent(context, ServiceDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        id = getIntent().getStringExtra("id");
        ((TextView) $(R.id.tv_title)).setText(R.string.provide_service);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_share).setOnClickListener(this);
        layout_empty = $(R.id.layout_empty);

        banner = $(R.id.banner);
        //初始化控件
        btn_chat = $(R.id.btn_chat);
        btn_follow = $(R.id.btn_follow);
        tv_goods_name = $(R.id.tv_goods_name);
        tv_description = $(R.id.tv_description);
        tv_service_type = $(R.id.tv_service_type);
        tv_pay_method = $(R.id.tv_pay_method);
        tv_price = $(R.id.tv_price);
        tv_deadline = $(R.id.tv_deadline);
        iv_head = $(R.id.iv_head);
        tv_shop = $(R.id.tv_shop);
        tv_phone = $(R.id.tv_phone);
        tv_call = $(R.id.tv_call);
        tv_publish_time = $(R.id.tv_publish_time);
        tv_call.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        btn_follow.setOnClickListener(this);

        // Auto-play is off, so pages change only by swiping. The loader casts each path to String
        // because setImages is given the String list; a failed load is only logged.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                .isAutoPlay(false)
                .setDelayTime(3000)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            ImageLoaderImpl.getInstance().display((String) path,imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position is an index into images, so the preview opens on the tapped
                // picture.
                if(images != null){
                    ImagePreviewFragment.newInstance(images,position).show(getSupportFragmentManager(),"view");
                }
            }
        });
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.btn_follow:
                // The button text says which action is offered. If it reads the favorite string,
                // "1" is sent to add; if it reads cancel_favorite, "0" is sent to remove.
                follow(getResources().getString(R.string.favorite).equals(btn_follow.getText().toString()) ? "1" : "0");
                break;
            case R.id.btn_chat:
                // user_id and user_name stay null until details have loaded.
                RongCloudHelper.startCustomService(ServiceDetailActivity.this,user_id,user_name);
                break;
            case R.id.tv_call:
                DialogHelper.show(ServiceDetailActivity.this, R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.user_phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Shows the loading state, builds the callback, then posts the request; every callback branch
     * clears the loading state first.
     */
    public void getData() {
        loading(true);
        callback = new HttpManager.SimpleResponseCallback<HomeServiceDetailResponse>() {

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                // Code 205 shows the empty layout instead of a toast.
                if (code == 205) {
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.getInstance().show(msg);
                }
            }

            @Override
            public void onSuccess(HomeServiceDetailResponse response) {
                loading(false);
                // The whole bind is inside one try, so a missing field in the response is logged
                // and the rows filled before it stay filled.
                try {
                    info = response.data;
                    user_id = info.user_id;
                    user_phone = info.user_phone;
                    user_name = info.user_name;
                    // With pictures, the offscreen limit is count minus one, so every page stays
                    // built; with 3 pictures it is 2. Without pictures, the banner's parent is
                    // hidden.
                    if (info.pic_urls != null && info.pic_urls.size() > 0) {
                        images = new ArrayList<>();
                        for (HomeServiceDetailResponse.ImageInfo image : info.pic_urls) {
                            images.add(image.thumbnail_pic);
                        }
                        banner.setImages(images).setOffscreenPageLimit(info.pic_urls.size()-1).start();
                    }else {
                        ((View) banner.getParent()).setVisibility(View.GONE);
                    }
                    // Chat and favorite appear only when a cached user id exists and differs from
                    // the publisher's id, so publishers never see them on their own service.
                    if (UserInfoCache.getInstance().getUserInfo().userid != null && !UserInfoCache.getInstance().getUserInfo().userid.equals(info.user_id)) {
                        btn_chat.setVisibility(View.VISIBLE);
                        // collectStatus 0 means not yet a favorite, so the button offers to add
                        // it, with the first color; any other value offers removal, with the grey
                        // color.
                        btn_follow.setText(info.collectStatus == 0 ? R.string.favorite : R.string.cancel_favorite);
                        btn_follow.setBackgroundColor(info.collectStatus == 0 ?  0xffff9900 : 0xffcccccc);
                        btn_follow.setVisibility(View.VISIBLE);
                    }
                    // Each row appears only when its text is non-empty; a row with empty text
                    // keeps the visibility the layout gave it.
                    setState(tv_goods_name, info.title);
                    setState(tv_description, info.remark);
                    setState(tv_service_type, info.service_type);
                    setState(tv_pay_method, info.pay_type);
                    setState(tv_price, info.payMoney);
                    setState(tv_deadline, info.end_time);
                    setState(tv_shop, info.user_name);
                    setState(tv_deadline, info.end_time);
                    setState(tv_publish_time, info.post_time);
                    // The label is prepended before the check, so this row is shown even when
                    // user_phone is empty.
                    setState(tv_phone,getString(R.string.link_phone)+info.user_phone);
                    if(!isEmpty(info.user_headPicture_url)){
                        ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url,iv_head);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The id comes from the intent and the type from the same extra start() stored.
        HttpManager.post()
                .url(WebAPI.GETSERVICEDETAIL)
                .addParams("serviceId", id)
                .addParams("type", getIntent().getStringExtra("type"))
                .execute(callback);
    }

    /**
     * Makes the parent row visible and sets the text, but only when the text is non-empty; it
     * never hides a row.
     */
    private void setState(TextView textView, String text) {
        if (!isEmpty(text)) {
            ((View) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * status is "1" to add and "0" to remove. Type "3" is sent with the service's own id from
     * info.
     */
    private void follow(final String status) {
        loading(true);
        HttpManager.post()
                .url(WebAPI.ADDORCANCELCOLLECTION)
                .addParams("publish_id", info.id)
                .addParams("type", "3")
                .addParams("add", status)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        // The button is flipped only after the server accepts, so a failed request
                        // leaves the old text and the next tap retries the same action.
                        if ("0".equals(status)) {
                            btn_follow.setText(R.string.favorite);
                            btn_follow.setBackgroundColor(0xffff9900);
                            ToastUtil.getInstance().show(R.string.cancel_favorite_success);
                        } else {
                            btn_follow.setText(R.string.cancel_favorite);
                            btn_follow.setBackgroundColor(0xffcccccc);
                            ToastUtil.getInstance().show(R.string.favorite_success);
                        }
                        // Broadcast so other screens listening for favorite changes can refresh.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CHANGE_FAVOURITE));
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_service_detail;
    }

    @Override
    protected void onDestroy() {
        // The banner is released here, and the field is cleared after it.
        callback = null;
        banner.releaseBanner();
        banner = null;
        super.onDestroy();
    }

    /**
     * Nothing happens until info has loaded. The popup is created on the first share and reused
     * after that.
     */
    private void share() {
        if(info != null){
            if(sharePopupWindow == null){
                sharePopupWindow = new SharePopupWindow(this);
            }
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = info.title;
            // The description falls back to info.phone when the remark is empty. The image is the
            // first picture's thumbnail, if there is one.
            shareInfo.description = StringUtil.isEmpty(info.remark) ? info.phone : info.remark;
            shareInfo.url = "http://m.share-host.example/#/share/servicedelivery?id=" + id;
            if(info.pic_urls != null && info.pic_urls.size()>0){
                shareInfo.image_url = info.pic_urls.get(0).thumbnail_pic;
            }
            sharePopupWindow.setShareInfo(shareInfo);
            sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so ShareHelper receives the results of share screens it started.
        ShareHelper.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
