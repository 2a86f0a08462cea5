/*
 * Shows one product, fetched from the server by the id passed to start(), with an image carousel
 * and a column of labelled attribute rows. init() wires the views and sends the first request. A
 * successful response is stored in mGoodsInfo and rendered by show(). Rows whose value is null,
 * empty or exactly "0" are hidden by hiding their parent view. An add-or-edit goods event sends
 * the same request again, so the screen refreshes after editing.
 */
package com.norvavel.kdb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_goods_no;
    private TextView tv_goods_spec;
    private TextView tv_goods_box_count;
    private TextView tv_material;
    private TextView tv_color;
    private TextView tv_wrap;
    private TextView tv_volumn;
    private TextView tv_weight;
    private TextView tv_describle;
    private GoodsInfo mGoodsInfo;
    private TextView tv_goods_sum;
    private TextView tv_goods_name;
    private TextView tv_state;
    private TextView tv_sale_price;
    private TextView tv_price;
    private Banner banner;
    private ImageView iv_empty;

    /**
     * The id extra is the only input; getDetail reads it back when building the request.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_goods_detail;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        banner = $(R.id.banner);
        tv_goods_name = $(R.id.tv_goods_name);
        tv_state = $(R.id.tv_state);
        tv_sale_price = $(R.id.tv_sale_price);
        tv_price = $(com.norvavel.sxt.R.id.tv_price);
        tv_goods_no = $(R.id.tv_goods_no);
        tv_goods_spec = $(R.id.tv_goods_spec);
        tv_goods_box_count = $(R.id.tv_goods_box_count);
        tv_material = $(R.id.tv_material);
        tv_color = $(R.id.tv_color);
        tv_wrap = $(R.id.tv_wrap);
        tv_volumn = $(R.id.tv_volumn);
        tv_weight = $(R.id.tv_weight);
        tv_describle = $(R.id.tv_describle);
        tv_goods_sum = $(R.id.tv_goods_sum);
        iv_empty = $(R.id.iv_empty);

        /*指示器风格*/
        banner.setBannerStyle(1);
        /*设置是否自动轮播，默认是true*/
        banner.isAutoPlay(false);
        /*设置轮播图片间隔时间，不设置默认为2000*/
        banner.setDelayTime(3000);
        // The banner hands back each entry given to setImages as path, and show() fills it with
        // GoodsImage objects, so the cast holds; entries with no image URL leave the view
        // untouched.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                GoodsInfo.GoodsImage goodsImage = (GoodsInfo.GoodsImage) path;
                if (goodsImage != null && !isEmpty(goodsImage.img)) {
                    ImageLoaderImpl.getInstance().display(goodsImage.img, imageView);
                }
            }
        });
        // Clicking a slide opens a full-screen preview of all image URLs, starting at the clicked
        // slide's position.
        banner.setOnBannerListener(position -> {
            List<GoodsInfo.GoodsImage> images = mGoodsInfo.product_imgs;
            ArrayList<String> datas = new ArrayList<>(images.size());
            if (images != null && images.size() > 0) {
                for (GoodsInfo.GoodsImage image : images) {
                    datas.add(image.img);
                }
            }
            ImagePreviewFragment.newInstance(datas, position).show(getSupportFragmentManager(), "view");
        });
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_edit).setOnClickListener(this);
        // The first load happens here; onEvent repeats it after edits.
        getDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_edit:
                AddGoodsActivity.start(this, mGoodsInfo, 0);
                break;
        }
    }

    private void getDetail() {
        loading(true);
        // The token comes from the cached user, so a logged-in user must be present before this
        // screen opens.
        String url = String.format("%s?id=%s&token=%s", KdbAPI.PRODUCT_DETAIL, getIntent().getStringExtra("id"), UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<GoodsInfo>() {
            @Override
            public void onSuccess(GoodsInfo goodsInfo) {
                loading(false);
                // The response replaces the stored product wholesale, so a reload after editing
                // shows only fresh values.
                mGoodsInfo = goodsInfo;
                show();
            }

            @Override
            public void onError(int code, String msg) {
                // Server-reported errors only dismiss the spinner and leave any earlier content on
                // screen.
                loading(false);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    private void show() {
        // banner is null after onDestroy, so a response that arrives after the screen closed is
        // dropped here.
        if (mGoodsInfo == null || banner == null) {
            return;
        }
        // Status "0" and "1" map to their labels; any other status gives null, and setText then
        // hides that row.
        Map<String, String> states = new HashMap<>();
        states.put("0", "下架");
        states.put("1", "已上架");
        setText(tv_goods_name, mGoodsInfo.name);
        setText(tv_state, states.get(mGoodsInfo.status));
        // The currency prefix makes a zero price read "¥0", which empty() does not match, so price
        // rows stay visible.
        setText(tv_sale_price, "¥" + mGoodsInfo.untax_price);
        setText(tv_price, "¥" + mGoodsInfo.cost_price);
        setText(tv_goods_no, mGoodsInfo.product_no);
        setText(tv_goods_spec, mGoodsInfo.size);
        // Turning the count into a string makes zero become "0", so a zero box count or stock
        // hides its row.
        setText(tv_goods_box_count, mGoodsInfo.box_amount + "");
        setText(tv_material, mGoodsInfo.texture);
        setText(tv_color, mGoodsInfo.colour);
        setText(tv_wrap, mGoodsInfo.pack);
        // The unit suffixes likewise keep zero volume or weight rows visible, e.g. "0(kg)".
        setText(tv_volumn, mGoodsInfo.volume + "(m\u00B3)");
        setText(tv_weight, mGoodsInfo.weight + "(kg)");
        setText(tv_describle, mGoodsInfo.remark);
        setText(tv_goods_sum, mGoodsInfo.storage_cur_num + "");
        List<GoodsInfo.GoodsImage> images = mGoodsInfo.product_imgs;
        if (images != null && images.size() > 0) {
            iv_empty.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            // The page limit keeps every other page loaded, e.g. 4 images give a limit of 3.
            banner.setImages(images).setOffscreenPageLimit(images.size() - 1).start();
        } else {
            banner.setVisibility(View.GONE);
            iv_empty.setVisibility(View.VISIBLE);
            iv_empty.setImageResource(R.mipmap.bg_img);
        }
    }

    /**
     * Shows or hides the whole row, so each TextView must sit directly inside the ViewGroup that
     * forms its row.
     */
    private void setText(TextView view, String text) {
        if (empty(text)) {
            ((ViewGroup) view.getParent()).setVisibility(View.GONE);
        } else {
            view.setText(text);
            ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
        }
    }

    private boolean empty(CharSequence str) {
        // null, "" and "0" count as empty; "00", "0.0" or "¥0" do not.
        return str == null || str.length() == 0 || "0".contentEquals(str);
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        if (event.type == EventCenter.EVENT_ADD_EDIT_GOODS) {
            getDetail();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released and nulled before the base teardown, so show() ignores any late
        // callback.
        banner.releaseBanner();
        banner = null;
        super.onDestroy();
    }
}
