/*
 * Shows the detail of one service demand. start() puts an id and an optional type into the Intent,
 * init() binds the views and sets up the banner, then getData() posts both extras to the
 * service-detail endpoint. The success callback stores the response in info and the poster's id
 * and name, fills the banner and text rows, and decides whether the chat and favorite buttons
 * appear. Later clicks read that stored state: chat uses the poster fields, favorite toggles
 * through follow(), call dials info.user_phone and share builds from info. Activity results are
 * passed on to ShareHelper.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 服务需求详情页
 */
public class ServiceDemandDetailActivity extends BaseActivity implements View.OnClickListener {
    private Banner banner;
    private Button btn_chat, btn_follow;
    private TextView tv_goods_name, tv_description, tv_service_type, tv_pay_method, tv_price, tv_deadline, tv_shop, tv_call, tv_publish_time, tv_job_remark, tv_email,
            tv_phone, tv_job;
    private View layout_empty;
    private ImageView iv_head;

    private SharePopupWindow sharePopupWindow;
    private String id;
    /**
     * Detail from the last successful getData() response; it stays null until then, which share()
     * checks before building anything.
     */
    private HomeServiceDetailResponse.ServiceDetailInfo info;
    /**
     * Thumbnail URLs given to the banner; it stays null when the detail has no pictures, so banner
     * clicks then open no preview.
     */
    private ArrayList<String> images;
    /**
     * Holds the detail request's callback and is cleared in onDestroy.
     */
    private HttpManager.ResponseCallback callback;
    private String user_id;
    private String user_phone;
    private String user_name;


    /**
     * Opens the page with no type extra, so getData() sends a null type parameter.
     */
    public static void start(Context context, String id) {
        start(context, id, null);
    }

    /**
     * type is passed through unchanged as the type parameter of the detail request in getData().
     */
    public static void start(Context context, String id, String type) {
        Intent intent = new Intent(context, ServiceDemandDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_servicedemand_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        // id is read once here and reused as serviceId in getData() and in the share link.
        id = getIntent().getStringExtra("id");
        ((TextView) $(R.id.tv_title)).setText(R.string.need_service);
        $(R.id.iv_back).setOnClickListener(this);

        $(R.id.tv_share).setOnClickListener(this);
        layout_empty = $(R.id.layout_empty);
        banner = $(R.id.banner);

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
        tv_job_remark = $(R.id.tv_job_remark);
        tv_job = $(R.id.tv_job);
        tv_email = $(R.id.tv_email);
        btn_chat.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        // Auto-play is off, so pages change only when swiped.
        banner.setBannerStyle(1)
                .isAutoPlay(false)
                .setDelayTime(3000).setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each path is one String thumbnail URL from images; a failed cast or load is only
                // printed, so one bad image cannot stop the banner.
                try {
                    ImageLoaderImpl.getInstance().display((String) path, imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // images is null until a response with pictures arrives, so earlier or
                // picture-less clicks are ignored; position indexes the same list the banner
                // shows.
                if (images != null) {
                    ImagePreviewFragment.newInstance(images, position).show(getSupportFragmentManager(), "view");
                }
            }
        });

        // The request starts only after every view is bound, because its callback writes to them.
        getData();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_chat:

                // user_id and user_name come from the loaded detail and are null before it
                // arrives.
                RongCloudHelper.startCustomService(this, user_id, user_name);
                break;
            case R.id.btn_follow:
                // The action is taken from the button's current label: the favorite string sends
                // "1", any other label sends "0". follow() rewrites the label on success, so the
                // next tap sends the opposite value.
                follow(getResources().getString(R.string.favorite).equals(btn_follow.getText().toString()) ? "1" : "0");
                break;
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.tv_call:

                // The dialer opens only after the user confirms; ACTION_DIAL fills in the number
                // without placing the call.
                DialogHelper.show(this, R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.user_phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading state and posts serviceId and type; every callback branch clears loading
     * before doing anything else.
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
                // Error code 205 reveals the empty layout instead of a toast; any other code shows
                // the server message.
                if (code == 205) {
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.getInstance().show(msg);
                }
            }

            @Override
            public void onSuccess(HomeServiceDetailResponse response) {
                loading(false);
                // Any exception while filling views is caught and printed, so rows handled before
                // the failing step stay filled and later ones stay hidden.
                try {
                    info = response.data;
                    user_id = info.user_id;
                    user_phone = info.user_phone;
                    user_name = info.user_name;
                    // Only each image's thumbnail_pic is kept. With pictures, the offscreen limit
                    // is one less than the count (4 images keep 3 other pages alive); with none,
                    // the banner's parent container is hidden.
                    if (info.pic_urls != null && info.pic_urls.size() > 0) {
                        images = new ArrayList<>();
                        for (HomeServiceDetailResponse.ImageInfo image : info.pic_urls) {
                            images.add(image.thumbnail_pic);
                        }
                        banner.setImages(images).setOffscreenPageLimit(info.pic_urls.size() - 1).start();
                    } else {
                        ((View) banner.getParent()).setVisibility(View.GONE);
                    }
                    // The buttons appear only when a user id is cached and differs from the
                    // poster's id; otherwise they keep their layout visibility. collectStatus 0
                    // gives the favorite label and first color, and any other value gives the
                    // cancel label and second color, the same pairs follow() sets.
                    if (UserInfoCache.getInstance().getUserInfo().userid != null && !UserInfoCache.getInstance().getUserInfo().userid.equals(info.user_id)) {//不是自己的产品，展示下方按钮
                        btn_chat.setVisibility(View.VISIBLE);
                        btn_follow.setText(info.collectStatus == 0 ? R.string.favorite : R.string.cancel_favorite);
                        btn_follow.setBackgroundColor(info.collectStatus == 0 ? 0xffff9900 : 0xffcccccc);
                        btn_follow.setVisibility(View.VISIBLE);
                    }
                    // setState reveals only rows whose text is non-empty, so rows for missing
                    // fields keep their layout visibility.
                    setState(tv_goods_name, info.title);
                    setState(tv_description, info.remark);
                    setState(tv_service_type, info.service_type);
                    setState(tv_pay_method, info.pay_type);
                    setState(tv_deadline, info.end_time);
                    setState(tv_shop, info.user_name);
                    setState(tv_deadline, info.end_time);
                    setState(tv_publish_time, info.post_time);
                    setState(tv_job_remark, info.hRRemark);
                    setState(tv_job, info.job);
                    setState(tv_email, info.email);
                    // This row's text always carries the label prefix, so it is never empty and
                    // the phone row is always shown.
                    setState(tv_phone, getString(R.string.link_phone) + info.user_phone);
                    // The price row is revealed only when payMoney is non-empty, and the amount is
                    // shown behind a currency sign.
                    if (!isEmpty(info.payMoney)) {
                        ((View) tv_price.getParent()).setVisibility(View.VISIBLE);
                        tv_price.setText("¥" + info.payMoney);
                    }
                    if (!isEmpty(info.user_headPicture_url)) {
                        ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        HttpManager.post()
                .url(WebAPI.RECOMMEND_SERVICEDETAIL)
                .addParams("serviceId", id)
                .addParams("type", getIntent().getStringExtra("type"))
                .execute(callback);
    }

    /**
     * Shows the TextView's direct parent rather than the TextView itself, so each of these fields
     * sits inside its own row container; empty or null text leaves the row untouched.
     */
    private void setState(TextView textView, String text) {
        if (!isEmpty(text)) {
            ((View) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * <b>Description</b>  关注或者取消关注接口
     */
    private void follow(final String add) {
        // add is "1" to favorite and "0" to remove; type is sent as a fixed "4", and the item id
        // is read from info.
        loading(true);
        HttpManager.post()
                .url(WebAPI.ADDORCANCELCOLLECTION)
                .addParams("publish_id", info.id)
                .addParams("type", "4")
                .addParams("add", add)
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
                        // Only "0" counts as a removal; any other value puts the button into the
                        // favorited state, using the same text and color pairs as the initial
                        // load.
                        if ("0".equals(add)) {
                            btn_follow.setText(R.string.favorite);
                            btn_follow.setBackgroundColor(0xffff9900);
                            ToastUtil.getInstance().show(R.string.cancel_favorite_success);
                        } else {
                            btn_follow.setText(R.string.cancel_favorite);
                            btn_follow.setBackgroundColor(0xffcccccc);
                            ToastUtil.getInstance().show(R.string.favorite_success);
                        }
                        // Posts EVENT_CHANGE_FAVOURITE on the default EventBus after either
                        // change, so subscribers learn the favorite state changed.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CHANGE_FAVOURITE));
                    }

                });
    }

    @Override
    protected void onDestroy() {
        // The callback reference is dropped and the banner released and nulled before
        // super.onDestroy() runs.
        callback = null;
        banner.releaseBanner();
        banner = null;
        super.onDestroy();
    }

    private void share() {
        // Does nothing until the detail has loaded. The popup is created once and reused; the
        // description prefers hRRemark and falls back to remark, the link is built from id, and
        // the image is the first thumbnail if there is one.
        if (info != null) {
            if (null == sharePopupWindow) {
                sharePopupWindow = new SharePopupWindow(this);
            }
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = info.title;
            shareInfo.description = isEmpty(info.hRRemark) ? info.remark : info.hRRemark;
            shareInfo.url = "http://m.share-site.example/#/share/serviceneeds?id=" + id;
            if (null != info.pic_urls && info.pic_urls.size() > 0) {
                shareInfo.image_url = info.pic_urls.get(0).thumbnail_pic;
            }
            sharePopupWindow.setShareInfo(shareInfo);
            // Anchored to the window's decor view at the bottom, with no offset.
            sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default handling, results are also given to ShareHelper so it can handle
        // results from screens the share flow opened.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }


}
