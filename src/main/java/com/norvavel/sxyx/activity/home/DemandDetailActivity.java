/*
 * Shows the detail of one purchase request, fetched by the post id passed in through start(), and
 * lets the viewer favourite it, chat with or phone the poster, share it and preview its pictures.
 * init() binds the views and configures the banner, then calls getData(), whose success callback
 * stores the response in info and the poster fields. onClick, share() and the phone dialog read
 * info and those fields later. The follow button's text doubles as the favourite state: follow()
 * reads it to decide whether to add or remove, and rewrites it when the server confirms.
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
import com.norvavel.sxyx.bean.HomeDemandDetailResponse;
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

public class DemandDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Indexed directly by the server's trade_type: 0 has an empty label and keeps the trade-type
     * row hidden, 1 is foreign trade, 2 domestic trade and 3 purchase by agent.
     */
    private int[] tradeTypeLabels = new int[]{
            R.string.empty,
            R.string.foreign_trade,
            R.string.domestic_trade,
            R.string.agent_purchase
    };

    /**
     * Starts the screen with a null type, which is still sent as the "type" request parameter.
     */
    public static void start(Context context, String postId) {
        start(context, postId, null);
    }

    /**
     * Both extras are read back in init() and getData(), so callers must set at least "id" for the
     * detail request to name a post.
     */
    public static void start(Context context, String postId, String type) {
        Intent intent = new Intent(context, DemandDetailActivity.class);
        intent.putExtra("id", postId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private View layout_empty;
    private TextView tv_goods_name;
    private TextView tv_description;
    private TextView tv_goods_type;
    private TextView tv_number;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_material;
    private TextView tv_trade_type;
    private TextView tv_deadline;
    private ImageView iv_head;
    private TextView tv_shop;
    private TextView tv_publish_time;
    private Banner banner;
    private Button btn_follow, btn_chat;
    private View layout_trade_type;
    private TextView tv_budget, tv_shipping_address, tv_shipping_method, tv_exchange,
            tv_payment_method, tv_departure_port, tv_destination_port;

    private String id;
    /**
     * Null until the detail request succeeds, so share() checks it before building share data.
     */
    private HomeDemandDetailResponse.DemandDetailInfo info;
    private ArrayList<String> images;
    /**
     * Kept in a field so onDestroy() can drop the activity's reference to it.
     */
    private HttpManager.ResponseCallback callback;
    private TextView tv_phone, tv_call;
    private SharePopupWindow sharePopupWindow;
    /**
     * Copied from info on success and used by the chat button, so chat before the data arrives
     * passes nulls.
     */
    private String user_id, user_phone, user_name;

    @Override
    protected int getLayout() {
        return R.layout.activity_demand_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        id = getIntent().getStringExtra("id");
        ((TextView) $(R.id.tv_title)).setText(R.string.buy_goods);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_share).setOnClickListener(this);

        layout_empty = $(R.id.layout_empty);
        tv_description = $(R.id.tv_description);
        banner = $(R.id.banner);
        tv_goods_name = $(R.id.tv_goods_name);
        tv_description = $(R.id.tv_description);
        tv_goods_type = $(R.id.tv_goods_type);
        tv_number = $(R.id.tv_number);
        tv_spec = $(R.id.tv_spec);
        tv_color = $(R.id.tv_color);
        tv_material = $(R.id.tv_material);
        tv_trade_type = $(R.id.tv_trade_type);
        tv_deadline = $(R.id.tv_deadline);
        iv_head = $(R.id.iv_head);
        tv_shop = $(R.id.tv_shop);
        tv_publish_time = $(R.id.tv_publish_time);
        layout_trade_type = $(R.id.layout_trade_type);
        tv_budget = $(R.id.tv_budget);
        tv_shipping_address = $(R.id.tv_shipping_address);
        tv_shipping_method = $(R.id.tv_shipping_method);
        tv_exchange = $(R.id.tv_exchange);
        tv_payment_method = $(R.id.tv_payment_method);
        tv_departure_port = $(R.id.tv_departure_port);
        tv_destination_port = $(R.id.tv_destination_port);
        tv_phone = $(R.id.tv_phone);
        tv_call = $(R.id.tv_call);
        btn_chat = $(R.id.btn_chat);
        btn_follow = $(R.id.btn_follow);
        btn_chat.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        tv_call.setOnClickListener(this);

        // Pictures are swiped by hand since auto play is off, so the three-second delay only
        // matters if auto play is turned on.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                .isAutoPlay(false)
                .setDelayTime(3000)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            // Each banner item is a thumbnail URL string from getData(), hence the
                            // cast; a load failure is only logged so one bad picture does not
                            // break the banner.
                            ImageLoaderImpl.getInstance().display((String) path, imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // images is only set once the detail request returns pictures, so taps before then
                // do nothing.
                if (images != null) {
                    ImagePreviewFragment.newInstance(images, position).show(getSupportFragmentManager(), "view");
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
            case R.id.btn_follow:
                // The button text is compared with the favourite label to decide the action: if it
                // still reads "favorite" the post is not yet collected and "1" adds it, otherwise
                // "0" removes it.
                follow(getResources().getString(R.string.favorite).equals(btn_follow.getText().toString()) ? "1" : "0");
                break;
            case R.id.btn_chat:
                RongCloudHelper.startCustomService(this, user_id, user_name);
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.tv_call:
                DialogHelper.show(this, R.string.call_tip, R.string.ok, R.string.cancle,
                        new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        // ACTION_DIAL only opens the dialler with the poster's number filled in,
                        // so no call permission is needed and the user still places the call.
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
     * Posts the id and type extras to the detail endpoint and fills the screen from the reply;
     * every callback branch ends the loading state first.
     */
    public void getData() {
        loading(true);
        callback = new HttpManager.SimpleResponseCallback<HomeDemandDetailResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                // Code 205 is treated as "nothing to show" and reveals the empty layout instead of
                // a toast; any other error code shows the server message.
                if (code == 205) {
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.getInstance().show(msg);
                }
            }

            @Override
            public void onSuccess(HomeDemandDetailResponse response) {
                loading(false);
                if (response == null || response.data == null) {
                    return;
                }
                try {
                    info = response.data;
                    // Chat and favourite are only offered when a logged-in user id exists and
                    // differs from the poster, so people never favourite or chat with their own
                    // post.
                    if (UserInfoCache.getInstance().getUserInfo().userid != null
                            && !UserInfoCache.getInstance().getUserInfo().userid.equals(info.user_id)) {
                        btn_chat.setVisibility(View.VISIBLE);
                        // collectStatus 0 means not yet collected, so the button offers
                        // favouriting on the first colour; any other value offers cancelling on
                        // the grey one.
                        btn_follow.setText(info.collectStatus == 0 ? R.string.favorite : R.string.cancel_favorite);
                        btn_follow.setBackgroundColor(info.collectStatus == 0 ? 0xffff9900 : 0xffcccccc);
                        btn_follow.setVisibility(View.VISIBLE);
                    }

                    user_id = info.user_id;
                    user_phone = info.user_phone;
                    user_name = info.user_name;

                    // Joins the non-empty category levels with slashes, e.g. "Shoes", "Men" and an
                    // empty third level give "Shoes/Men".
                    String goods_type = "";
                    if (!isEmpty(info.product_type_one)) {
                        goods_type += info.product_type_one;
                    }
                    if (!isEmpty(info.product_type_two)) {
                        goods_type += "/" + info.product_type_two;
                    }
                    if (!isEmpty(info.product_type_three)) {
                        goods_type += "/" + info.product_type_three;
                    }

                    setState(tv_goods_name, info.post_title);
                    setState(tv_goods_type, goods_type);
                    // trade_type 0 keeps the row hidden; any other value shows the row with its
                    // label from tradeTypeLabels, e.g. 2 shows the domestic trade label.
                    if (info.trade_type != 0) {
                        ((View) tv_trade_type.getParent()).setVisibility(View.VISIBLE);
                        tv_trade_type.setText(tradeTypeLabels[info.trade_type]);
                        // Only foreign trade (1) fills the extra block of budget, shipping,
                        // exchange, payment and port fields from info.trade.
                        if (info.trade_type == 1) {
                            layout_trade_type.setVisibility(View.VISIBLE);
                            tv_budget.setText(info.trade.budget);
                            tv_shipping_address.setText(info.trade.post_address);
                            tv_shipping_method.setText(info.trade.post_method);
                            tv_exchange.setText(info.trade.defray_method);
                            tv_payment_method.setText(info.trade.pay_method);
                            tv_departure_port.setText(info.trade.port_start);
                            tv_destination_port.setText(info.trade.port_end);
                        }
                    }
                    setState(tv_material, info.post_material);
                    setState(tv_spec, info.post_spec);
                    setState(tv_color, info.post_color);
                    setState(tv_number, info.post_number);
                    setState(tv_description, info.remark);
                    setState(tv_deadline, info.deliveryTime);
                    setState(tv_shop, info.user_name);
                    setState(tv_publish_time, info.post_time);
                    setState(tv_phone, getString(R.string.link_phone) + info.user_phone);
                    setState(tv_publish_time, info.post_time);
                    if (!isEmpty(info.user_headPicture_url)) {
                        ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url, iv_head, R.mipmap.iv_head);
                    }
                    // Keeps only the thumbnail URL of each picture; the offscreen limit of size
                    // minus one keeps every page loaded, e.g. three pictures give a limit of two.
                    if (info.pic_urls != null) {
                        images = new ArrayList<>();
                        for (HomeDemandDetailResponse.ImageInfo imageInfo : info.pic_urls) {
                            images.add(imageInfo.thumbnail_pic);
                        }
                        banner.setImages(images)
                                .setOffscreenPageLimit(info.pic_urls.size() - 1)
                                .start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpManager.post()
                .url(WebAPI.SINGLEREQUIREMENTDETAIL)
                .addParams("post_id", id)
                .addParams("type", getIntent().getStringExtra("type"))
                .execute(callback);
    }

    /**
     * Shows the row that holds the view only when text is non-empty; rows without data keep the
     * visibility the layout gives them.
     */
    private void setState(TextView view, String text) {
        if (!isEmpty(text)) {
            ((View) view.getParent()).setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Sends "1" to add or "0" to remove the favourite for this post, with type "1". On success it
     * switches the button to the opposite action and posts a favourite-change event so other
     * screens can refresh.
     */
    private void follow(final String status) {
        loading(true);
        HttpManager.post()
                .url(WebAPI.ADDORCANCELCOLLECTION)
                .addParams("publish_id", id)
                .addParams("type", "1")
                .addParams("add", status)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        if ("0".equals(status)) {
                            btn_follow.setText(R.string.favorite);
                            btn_follow.setBackgroundColor(0xffff9900);
                            ToastUtil.getInstance().show(R.string.cancel_favorite_success);
                        } else {
                            btn_follow.setText(R.string.cancel_favorite);
                            btn_follow.setBackgroundColor(0xffcccccc);
                            ToastUtil.getInstance().show(R.string.favorite_success);
                        }

                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CHANGE_FAVOURITE));
                    }
                });
    }

    /**
     * Drops the callback and releases the banner before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        callback = null;
        banner.releaseBanner();
        banner = null;
        super.onDestroy();
    }

    /**
     * Does nothing until the detail has loaded. The popup is created once and reused, and the
     * description falls back to the quantity when the remark is empty.
     */
    private void share() {
        if (info != null) {
            if (sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(this);
            }
            ShareHelper.ShareInfo shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = info.post_title;
            shareInfo.description = StringUtil.isEmpty(info.remark) ? info.post_number : info.remark;
            shareInfo.url = "http://m.demoshop.example/#/share/buyproduct?id=" + id;
            // The first picture's thumbnail becomes the share image; posts without pictures share
            // without one.
            if (info.pic_urls != null && info.pic_urls.size() > 0) {
                shareInfo.image_url = info.pic_urls.get(0).thumbnail_pic;
            }
            sharePopupWindow.setShareInfo(shareInfo);
            sharePopupWindow.show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareHelper so it can finish share flows that return through this
        // activity.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
