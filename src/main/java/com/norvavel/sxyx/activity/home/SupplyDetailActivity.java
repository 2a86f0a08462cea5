/*
 * Shows one supply listing fetched by its id and lets the viewer call, chat with, favorite or
 * share its poster. The start methods put the id and type extras into the intent; init binds the
 * views, sets up the image banner and calls getData. getData posts to the supply-detail endpoint,
 * and on success it fills info and the user and product fields and reveals only the rows that have
 * content. The click handlers and share read those fields, so they rely on a successful load, and
 * follow decides its action from the follow button's current label.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.share.ShareHelper;
import com.norvavel.baselibrary.util.share.SharePopupWindow;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.member.GoodsDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.HomeSupplyDetailResponse;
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
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SupplyDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Banner showing the listing's thumbnails; onDestroy releases it and sets it to null.
     */
    private Banner banner;
    /**
     * Thumbnail URLs from the last successful load, in pic_urls order; null until then, so banner
     * taps before the load open nothing.
     */
    private ArrayList<String> images;

    /**
     * Starts without a type, so the type extra is null and getData still sends it as the type
     * parameter.
     */
    public static void start(Context context, String id) {
        start(context, id, null);
    }

    /**
     * Both extras are read back later: id in init, and type straight from the intent each time
     * getData builds its request.
     */
    public static void start(Context context, String id, String type) {
        Intent intent = new Intent(context, SupplyDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    /**
     * Empty-state view, made visible only when the detail request fails with code 205.
     */
    private View layout_empty;
    private String id;

    @Override
    protected int getLayout() {
        return R.layout.activity_supply_detail;
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        // Kept in a field because getData sends it as supply_id and share puts it in the shared
        // link.
        id = getIntent().getStringExtra("id");

        ((TextView)$(R.id.tv_title)).setText(R.string.provide_goods);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_share).setOnClickListener(this);

        layout_empty = $(R.id.layout_empty);

        banner = $(R.id.banner);
        tv_goods_name = $(R.id.tv_goods_name);
        tv_price = $(R.id.tv_price);
        tv_price_tip = $(R.id.tv_price_tip);
        tv_hot = $(R.id.tv_hot);
        tv_description = $(R.id.tv_description);
        tv_goods_type = $(R.id.tv_goods_type);
        tv_related = $(R.id.tv_related);
        tv_wrap = $(R.id.tv_wrap);
        tv_order_number = $(R.id.tv_order_number);
        tv_deposit = $(R.id.tv_deposit);
        tv_address = $(R.id.tv_address);
        tv_agree = $(R.id.tv_agree);
        tv_deadline = $(R.id.tv_deadline);
        tv_shop = $(R.id.tv_shop);

        iv_head = $(R.id.iv_head);

        btn_chat = $(R.id.btn_chat);
        btn_follow = $(R.id.btn_follow);

        tv_box = $(R.id.tv_box);
        tv_unit = $(R.id.tv_unit);
        tv_volume = $(R.id.tv_volume);
        tv_weight = $(R.id.tv_weight);
        tv_material = $(R.id.tv_material);
        tv_color = $(R.id.tv_color);
        tv_size = $(R.id.tv_size);
        tv_phone = $(R.id.tv_phone);
        tv_call = $(R.id.tv_call);
        tv_publish_time = $(R.id.tv_publish_time);

        tv_call.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        btn_follow.setOnClickListener(this);

        $(R.id.layout_related).setOnClickListener(this);

        // The loader casts each path to String because images holds String URLs; a failed display
        // is only printed.
        banner.setBannerStyle(1)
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
        // Opens a full-screen preview of all images starting at the tapped position.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(final int position) {
                if (images != null) {
                    ImagePreviewFragment.newInstance(images,position).show(getSupportFragmentManager(),"view");
                }
            }
        });
        // Called last so every view field is bound before the response callback writes to them.
        getData();
    }

    private TextView tv_goods_name;
    private TextView tv_price;
    private TextView tv_price_tip;
    private TextView tv_hot;
    private TextView tv_description;
    private TextView tv_goods_type;
    private TextView tv_related;
    private TextView tv_wrap;
    private TextView tv_order_number;
    private TextView tv_deposit;
    private TextView tv_address;
    private TextView tv_agree;
    private TextView tv_deadline;
    private TextView tv_shop;

    private ImageView iv_head;

    private Button btn_chat;
    private Button btn_follow;

    private TextView tv_box;
    private TextView tv_unit;
    private TextView tv_volume;
    private TextView tv_weight;
    private TextView tv_material;
    private TextView tv_color;
    private TextView tv_size;

    private TextView tv_phone;
    private TextView tv_call;

    private TextView tv_publish_time;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                share();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_call:
                // On confirm, opens the dialer with the poster's number filled in; ACTION_DIAL
                // does not place the call itself.
                DialogHelper.show(this, R.string.call_tip, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ info.user_phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                break;
            case R.id.btn_follow:
                // The button label stands for the current state: if it reads the favorite text the
                // listing is not yet collected, so "1" (add) is sent, otherwise "0" (remove). For
                // example, collectStatus 0 shows the favorite label, so a tap sends "1".
                follow(getResources().getString(R.string.favorite).equals(btn_follow.getText().toString()) ? "1" : "0");
                break;
            case R.id.btn_chat:
                // Uses the poster id and name copied in onSuccess; the chat button only becomes
                // visible after that copy.
                RongCloudHelper.startCustomService(this, user_id,user_name);
                break;
            case R.id.layout_related:
                // Opens the related product from product_id, which onSuccess sets.
                GoodsDetailActivity.start(this, product_id, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Held in a field and cleared in onDestroy.
     */
    private HttpManager.ResponseCallback<HomeSupplyDetailResponse> callback;
    private HomeSupplyDetailResponse.DemandDetailInfo info;
    private String user_id;
    private String user_name, user_phone;
    private String product_id;

    /**
     * Shows loading first; each of onFail, onError and onSuccess hides it again before doing
     * anything else.
     */
    public void getData() {
        loading(true);
        callback = new HttpManager.SimpleResponseCallback<HomeSupplyDetailResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(int code, String msg) {
                loading(false);
                // Code 205 shows the empty layout instead of a toast; any other code shows the
                // server message.
                if (code == 205) {
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.getInstance().show(msg);
                }
            }

            @Override
            public void onSuccess(HomeSupplyDetailResponse response) {
                loading(false);
                try {
                    // Copies the poster and product fields so the click handlers can use them
                    // without going through info.
                    info = response.data;
                    user_id = info.user_id;
                    user_phone = info.user_phone;
                    user_name = info.user_name;
                    product_id = info.product_id;

                    // Animates the visibility changes made below; TransitionManager only exists
                    // from KitKat on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition($(R.id.layout_container));
                    }

                    // Chat and follow appear only when the cached user id is non-null and differs
                    // from the poster's id, so your own listing or a missing user id keeps them as
                    // the layout set them.
                    if (UserInfoCache.getInstance().getUserInfo().userid != null && !UserInfoCache.getInstance().getUserInfo().userid.equals(info.user_id)) {
                        btn_chat.setVisibility(View.VISIBLE);
                        // collectStatus 0 means not collected, so the button offers favorite with
                        // its color; any other value offers cancel.
                        btn_follow.setText(info.collectStatus == 0 ? R.string.favorite : R.string.cancel_favorite);
                        btn_follow.setBackgroundColor(info.collectStatus == 0 ? 0xFFFF9900 : 0xFFCCCCCC);
                        btn_follow.setVisibility(View.VISIBLE);
                    }

                    // The price and its tip are shown only when price is non-null.
                    if (info.price != null) {
                        tv_price.setVisibility(View.VISIBLE);
                        tv_price.setText("\uffe5 " + info.price);
                        tv_price_tip.setVisibility(View.VISIBLE);
                    }
                    // Each row is revealed only if its value is non-empty; setState never hides a
                    // row.
                    setState(tv_goods_name,info.supply_title);
                    setState(tv_description,info.supply_descript);
                    setState(tv_goods_type,info.product_type);
                    setState(tv_related,info.product_name);
                    setState(tv_order_number,info.min_order);
                    setState(tv_wrap,info.pack);
                    setState(tv_deposit,info.deposit);
                    setState(tv_address,info.source_address);
                    setState(tv_deadline,info.end_time);
                    setState(tv_shop,info.user_name);
                    setState(tv_box,info.box_quantity);
                    setState(tv_unit,info.unit);
                    setState(tv_volume,info.volume);
                    setState(tv_weight,info.weight);
                    setState(tv_material,info.material);
                    setState(tv_color,info.color);
                    setState(tv_size,info.size);
                    setState(tv_phone,getString(R.string.link_phone) + info.user_phone);
                    setState(tv_publish_time,info.post_time);

                    // The accept-return row is shown with "yes" only for the string "1"; any other
                    // value leaves it as the layout set it.
                    if ("1".equals(info.accept_return)) {
                        ((View)tv_agree.getParent()).setVisibility(View.VISIBLE);
                        tv_agree.setText(R.string.yes);
                    }

                    if (!isEmpty(info.user_headPicture_url)) {
                        ImageLoaderImpl.getInstance().displayCircle(info.user_headPicture_url,iv_head);
                    }

                    // Rebuilds images from the thumbnails, and sets the offscreen limit to count
                    // minus one so every page stays loaded; with 4 pictures the limit is 3.
                    if (info.pic_urls != null) {
                        images = new ArrayList<>();
                        for (HomeSupplyDetailResponse.ImageInfo picInfo : info.pic_urls) {
                            images.add(picInfo.thumbnail_pic);
                        }
                        banner.setImages(images).setOffscreenPageLimit(info.pic_urls.size() - 1).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The type parameter comes from the launch intent and is null when started without one.
        HttpManager
                .post()
                .url(WebAPI.SUPPLYDETAIL)
                .addParams("supply_id",id)
                .addParams("type", getIntent().getStringExtra("type"))
                .execute(callback);
    }

    // Shows the row holding the view only when there is content for it
    private void setState(TextView view,String content) {
        if (!isEmpty(content)) {
            ((View)view.getParent()).setVisibility(View.VISIBLE);
            // The parent view is the row being made visible; the text goes on the child.
            view.setText(content);
        }
    }

    /**
     * Adds or removes this listing (publish_id, type "2") from favorites, where status is "1" to
     * add and "0" to remove. Reads info.supply_id, so it expects a successful load.
     */
    private void follow(final String status) {
        loading(true);
        HttpManager
                .post()
                .url(WebAPI.ADDORCANCELCOLLECTION)
                .addParams("publish_id", info.supply_id)
                .addParams("type", "2")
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
                        // The button is switched to the opposite state from the request: after a
                        // removal it offers favorite again, after an add it offers cancel.
                        if ("0".equals(status)) {
                            btn_follow.setText(R.string.favorite);
                            btn_follow.setBackgroundColor(0xFFFF9900);
                            ToastUtil.getInstance().show(R.string.cancel_favorite_success);
                        } else {
                            btn_follow.setText(R.string.cancel_favorite);
                            btn_follow.setBackgroundColor(0xFFCCCCCC);
                            ToastUtil.getInstance().show(R.string.favorite_success);
                        }
                        // Broadcasts a favorites-changed event so subscribers can refresh after
                        // either an add or a removal.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_CHANGE_FAVOURITE));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Drops the response callback and releases the banner before the activity is torn down.
        callback = null;
        banner.releaseBanner();
        banner = null;
        super.onDestroy();
    }

    private SharePopupWindow sharePopupWindow;
    /**
     * Does nothing until info is loaded; the popup is created on first use and reused afterwards.
     */
    private void share() {
        if (info != null) {
            if (sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(this);
            }
            // The share data is built from the loaded detail in the info field (this.info).
            ShareHelper.ShareInfo shareInfo;
            shareInfo = new ShareHelper.ShareInfo();
            shareInfo.title = this.info.supply_title;
            // Falls back to the price text when the description is empty; that text is empty if
            // price was null.
            shareInfo.description = StringUtil.isEmpty(this.info.supply_descript) ? tv_price.getText().toString() : this.info.supply_descript;
            shareInfo.url = "http://m.shop.example/#/share/productsupply?id=" + id;
            // Uses the first thumbnail as the share image only when the list has at least one
            // entry.
            if (this.info.pic_urls != null && this.info.pic_urls.size() > 0) {
                shareInfo.image_url = this.info.pic_urls.get(0).thumbnail_pic;
            }
            sharePopupWindow.setShareInfo(shareInfo);
            sharePopupWindow.show(getWindow().getDecorView(),Gravity.BOTTOM,0,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareHelper so a share started from this screen can finish.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
