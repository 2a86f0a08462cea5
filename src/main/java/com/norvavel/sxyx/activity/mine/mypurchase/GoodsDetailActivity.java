/*
 * Shows one product's details: a banner of images with full-screen preview, prices, attributes,
 * the owning shop and an optional voice note. The data comes either from an info object passed at
 * launch or from one of two POST endpoints, chosen by isCanEdit. Every path ends in show(), which
 * fills the views and stores goodsDetailInfo, supplier_id and images for the click handlers. Audio
 * is cached in a local file; if the file is missing, it is downloaded on a background executor,
 * and showPlayer then prepares a MediaPlayer on the UI thread and reveals the play icon. An edit
 * event from the event bus either refetches by id or redraws from a new info object.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.MyGoodsDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.ExecutorHelper;
import com.norvavel.sxyx.util.RecordHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GoodsDetailActivity";

    /**
     * Puts in extras for the id, the edit flag, shop link visibility and supply price visibility.
     * force_submit is always true here and is passed on to AddGoodsActivity when the user edits.
     */
    public static void start(Context context, String id, boolean isCanEdit, boolean isShowShop, boolean isShow_supply_price) {//显示供应价
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isCanEdit", isCanEdit);
        intent.putExtra("isShow_supply_price", isShow_supply_price);
        intent.putExtra("isShowShop", isShowShop);
        intent.putExtra("force_submit", true);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above but without isShow_supply_price, so show() reads its default of
     * true and keeps the supply price row.
     */
    public static void start(Context context, String id, boolean isCanEdit, boolean isShowShop) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isCanEdit", isCanEdit);
        intent.putExtra("isShowShop", isShowShop);
        intent.putExtra("force_submit", true);
        context.startActivity(intent);
    }

    /**
     * Only id and force_submit are set. isCanEdit and isShowShop default to true in init, so
     * details load through GETPRODUCTDETAILS and the shop link stays visible.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("force_submit", true);
        context.startActivity(intent);
    }

    /**
     * Passes a full info object, so init calls show() directly without a request. force_submit is
     * absent and reads as false; isCanEdit defaults to true.
     */
    public static void start(Context context, MyGoodsDetailResponse.MyGoodsDetailInfo info) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("isShowShop", false);
        context.startActivity(intent);
    }

    private Banner banner;
    private TextView tv_product_name, tv_price, tvPriceDesc, tv_box_count, tv_unit, tv_belong,
            tv_goods_no, tv_size, tv_color, tv_material;
    private View tv_edit;
    private TextView tvPriceDesc2, tv_supply_price, tv_weight, tv_volume, tv_note, tv_goods_type,
            tv_wrap, tv_min_order;
    private ImageView iv_defautl;
    private GifImageView ivPlay;

    /**
     * Sent as product_id in both requests; replaced when an edit event delivers a new id.
     */
    private String id;
    private boolean isCanEdit;
    private boolean force_submit;
    /**
     * Set by show() from the loaded info and passed to ShopGoodsActivity when the shop link is
     * tapped; it is null before the first show().
     */
    private String supplier_id;
    /**
     * Banner image list, kept so a banner tap can open the preview at the tapped position.
     */
    private ArrayList<String> images;

    /**
     * Latest details shown; the edit button opens the editor only once this is non-null.
     */
    private MyGoodsDetailResponse.MyGoodsDetailInfo goodsDetailInfo;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        $(R.id.iv_back).setOnClickListener(this);
        id = getIntent().getStringExtra("id");
        force_submit = getIntent().getBooleanExtra("force_submit", false);
        goodsDetailInfo = getIntent().getParcelableExtra("info");
        // Defaults to true, so callers that omit isCanEdit get the editable path and the
        // GETPRODUCTDETAILS request.
        isCanEdit = getIntent().getBooleanExtra("isCanEdit", true);
        boolean isShowShop = getIntent().getBooleanExtra("isShowShop", true);
        View tvGoodStore = $(R.id.tv_good_store);
        tv_edit = $(R.id.tv_edit);
        tvGoodStore.setVisibility(isShowShop ? View.VISIBLE : View.GONE);

        banner = $(R.id.banner);
        iv_defautl = $(R.id.iv_defautl);
        tv_product_name = $(R.id.tv_product_name);
        tv_price = $(R.id.tv_price);
        tvPriceDesc2 = $(R.id.tv_price_desc2);
        tv_supply_price = $(R.id.tv_supply_price);
        tvPriceDesc = $(R.id.tv_price_desc);
        tv_box_count = $(R.id.tv_box_count);
        tv_unit = $(R.id.tv_unit);
        tv_belong = $(R.id.tv_belong);
        tv_goods_no = $(R.id.tv_goods_no);
        tv_size = $(R.id.tv_size);
        tv_color = $(R.id.tv_color);
        tv_material = $(R.id.tv_material);
        tv_weight = $(R.id.tv_weight);
        tv_volume = $(R.id.tv_volume);
        tv_note = $(R.id.tv_note);
        tv_goods_type = $(R.id.tv_goods_type);
        tv_wrap = $(R.id.tv_wrap);
        tv_min_order = $(R.id.tv_min_order);
        ivPlay = $(R.id.iv_play);
        ivPlay.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tvGoodStore.setOnClickListener(this);
        banner.setBannerStyle(1)
                .isAutoPlay(false)
                .setDelayTime(3000)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            String url = (String) path;
                            if (!isEmpty(url)) {
                                // Strings starting with "http" load remotely, with bg_img as the
                                // placeholder. Any other non-empty string is treated as a local
                                // file path; for example, "/sdcard/a.jpg" is loaded through new
                                // File(url).
                                if (StringUtil.isEmpty(url) || url.startsWith("http")) {
                                    ImageLoaderImpl.getInstance().display(url, imageView, R.mipmap.bg_img);
                                } else {
                                    ImageLoaderImpl.getInstance().display(new File(url), imageView);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Taps before images load, or when there are no images, do nothing.
                if (null != images && images.size() > 0) {
                    ImagePreviewFragment.newInstance(images, position).show(getSupportFragmentManager(), "view");
                }
            }
        });
        // Source priority: a passed info object is used first. Otherwise editable items use the
        // product details endpoint and non-editable ones use the order product endpoint.
        if (goodsDetailInfo != null) {
            show(goodsDetailInfo);
        } else if (isCanEdit) {
            getGoodsDetail();
        } else {
            getOrderGoodsDetail();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_play:
                playRecord();
                break;
            case R.id.tv_edit:
                if (goodsDetailInfo != null) {
                    AddGoodsActivity.start(this, goodsDetailInfo, force_submit);
                }
                break;
            case R.id.tv_good_store://跳转到商店页面
                // Passes the shop name currently shown in tv_belong along with supplier_id; both
                // are unset until show() has run with a shop.
                ShopGoodsActivity.start(this, supplier_id, tv_belong.getText().toString());
                break;
            default:
                break;
        }
    }

    private void getGoodsDetail() {
        // Hides the loading state and toasts on network failure or a server message. On success it
        // stores the data and redraws through show().
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETPRODUCTDETAILS)
                .addParams("product_id", id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<MyGoodsDetailResponse>() {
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
                    public void onSuccess(MyGoodsDetailResponse myGoodsDetailResponse) {
                        loading(false);
                        // The data may be null; show() then returns early and leaves the views
                        // unchanged.
                        goodsDetailInfo = myGoodsDetailResponse.data;
                        show(goodsDetailInfo);
                    }
                });

    }

    /**
     * Same flow as getGoodsDetail but against GETORDERPRODUCTMESS; init uses it when isCanEdit is
     * false.
     */
    private void getOrderGoodsDetail() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETORDERPRODUCTMESS)
                .addParams("product_id", id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<MyGoodsDetailResponse>() {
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
                    public void onSuccess(MyGoodsDetailResponse myGoodsDetailResponse) {
                        loading(false);
                        goodsDetailInfo = myGoodsDetailResponse.data;
                        show(goodsDetailInfo);
                    }
                });
    }

    private void show(MyGoodsDetailResponse.MyGoodsDetailInfo info) {
        // A null info, for example a response without data, leaves every view as it was.
        if (info == null) {
            return;
        }
        try {
            String ucenterid = UserInfoCache.getInstance().getUserInfo().ucenterid;
            // The edit button appears only when editing is allowed and the item either has no
            // owner id or its owner id matches the cached user's ucenterid. For example, isCanEdit
            // true with info.ucenterid "" shows it. Nothing here hides it again on a later redraw.
            if (isCanEdit && (info.ucenterid == null || info.ucenterid.length() == 0 || ucenterid != null && ucenterid.equals(info.ucenterid))) {
                tv_edit.setVisibility(View.VISIBLE);
            }

            // The supply price row, which is the parent view of tv_supply_price, is hidden only
            // when the launcher passed isShow_supply_price as false.
            if (!getIntent().getBooleanExtra("isShow_supply_price", true)) {
                ((View) tv_supply_price.getParent()).setVisibility(View.GONE);
            }

            supplier_id = info.supplier_id;
            tv_product_name.setText(info.name);

            // An empty price hides its label, but tv_price is still set to "¥" followed by the
            // value.
            if (isEmpty(info.price)) {
                tvPriceDesc2.setVisibility(View.GONE);
            }
            tv_price.setText("¥" + info.price);

            // Supply price text is set only when a value is present; otherwise its label
            // tvPriceDesc is hidden.
            if (!isEmpty(info.supply_price)) {
                tv_supply_price.setText("¥" + info.supply_price);
            } else {
                tvPriceDesc.setVisibility(View.GONE);
            }
            // These values are set as given, with no empty check, so empty values clear the views.
            tv_box_count.setText(info.box_quantity);
            tv_unit.setText(info.unit);
            if (info.shop != null) {
                tv_belong.setText(info.shop.cus_full_name);
            }
            tv_goods_no.setText(info.supplier_code);
            tv_size.setText(info.size);
            tv_color.setText(info.color);
            tv_material.setText(info.material);
            // Units are appended only to non-empty values; for example, weight "2.5" shows
            // "2.5kg". Empty weight or volume keeps the text the view already had.
            if (!isEmpty(info.weight)) {
                tv_weight.setText(info.weight + "kg");
            }
            if (!isEmpty(info.volume)) {
                tv_volume.setText(info.volume + "m³");
            }
            tv_note.setText(info.remark);
            tv_goods_type.setText(info.classify);
            tv_wrap.setText(info.pack);
            tv_min_order.setText(info.min_order);

            // Stored before the size check, so the banner tap guard sees the same list, even when
            // it is null.
            images = info.pic;
            if (info.pic != null && info.pic.size() > 0) {
                iv_defautl.setVisibility(View.GONE);
                // Asks the banner to keep size minus one pages offscreen; for example, 4 images
                // give a limit of 3. The default image is hidden whenever pictures exist.
                banner.setImages(info.pic).setOffscreenPageLimit(info.pic.size() - 1).start();
            } else {
                iv_defautl.setVisibility(View.VISIBLE);
            }

            // The local file path is built from audio_title, not the URL, so an existing file with
            // that name is played without downloading.
            if (info.audio_path != null) {
                final File file = new File(RecordHelper.filePath(getApplicationContext(), info.audio_title));
                if (file.exists()) {
                    showPlayer(file.toString());
                } else {
                    // download the audio into the local record file, then prepare the player
                    ExecutorHelper.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            InputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                URL url = new URL(info.audio_path);
                                inputStream = url.openStream();
                                if (inputStream != null) {
                                    fileOutputStream = new java.io.FileOutputStream(file);
                                    // Copies in 4 KB chunks until read returns -1 at end of
                                    // stream.
                                    byte[] data = new byte[1024 * 4];
                                    int count = -1;
                                    while ((count = inputStream.read(data)) != -1) {
                                        fileOutputStream.write(data, 0, count);
                                    }

                                    fileOutputStream.flush();
                                    // The logged size is bytes divided by 1000 with integer
                                    // division; for example, 20480 bytes logs "size: 20k".
                                    Log.e("DownLoad", "size: " + file.length() / 1000 + "k");
                                    if (file.exists()) {
                                        // Called from the executor thread; showPlayer itself moves
                                        // the player setup onto the UI thread.
                                        showPlayer(file.toString());

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed download deletes the partial file, so the next show()
                                // downloads again instead of playing a truncated file.
                                file.delete();
                            } finally {
                                // Each stream is closed in its own try, so a failure closing one
                                // still lets the other close.
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPlayer(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it touches ivPlay.
                Log.d(TAG, "initPlayer: file >> " + path);
                try {
                    // The player is created once and reused on later redraws; reset returns it to
                    // the idle state that setDataSource needs.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        mediaPlayer.reset();
                    }
                    mediaPlayer.setDataSource(path);
                    // prepare is synchronous. If it throws an IOException, the visibility line is
                    // skipped and the play icon stays hidden.
                    mediaPlayer.prepare();
                    ivPlay.setVisibility(View.VISIBLE);
                    ivPlay.setImageResource(R.mipmap.shopping_vioce_play);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created in showPlayer; the play icon that triggers playRecord becomes visible only after
     * this player has been prepared.
     */
    private MediaPlayer mediaPlayer;

    private void playRecord() {
        // Toggles playback. Pausing keeps the position, so the next tap resumes. Starting switches
        // to the voice icon, and the completion listener restores the play icon when the clip
        // ends.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ivPlay.setImageResource(R.mipmap.shopping_vioce_play);
        } else {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivPlay.setImageResource(R.mipmap.shopping_vioce_play);
                    Log.d(TAG, "onCompletion() called");
                }
            });
            mediaPlayer.start();
            ivPlay.setImageResource(R.mipmap.voice);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_goods_detail_mypurchase;
    }

    @Override
    protected boolean needEventBus() {
        // Registers for the event bus so onEvent receives edit notifications.
        return true;
    }

    /**
     * Playback is stopped and the player prepared again when the screen leaves view, so it can
     * play again on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPlayRecord();
    }

    private void stopPlayRecord() {
        try {
            // Acts only while audio is playing; a paused player keeps its position. Any exception
            // here is ignored.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // After stop, the player must be prepared again before start can be called, so the
                // next tap can play from the beginning.
                mediaPlayer.prepare();
                ivPlay.setImageResource(R.mipmap.shopping_vioce_play);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        try {
            // An edit event carrying a String id refetches through the product details endpoint,
            // whatever isCanEdit is; an empty id does nothing. An event carrying an info object
            // redraws directly without a request.
            if (eventCenter.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS) {
                if (eventCenter.arg instanceof String) {
                    id = (String) eventCenter.arg;
                    if (!isEmpty(id)) {
                        getGoodsDetail();
                    }
                } else if (eventCenter.arg instanceof MyGoodsDetailResponse.MyGoodsDetailInfo) {
                    goodsDetailInfo = (MyGoodsDetailResponse.MyGoodsDetailInfo) eventCenter.arg;
                    show(goodsDetailInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
