/*
 * Shows the details of one contract product whose id arrives in the "id" extra. init looks up the
 * text views and sets up an image banner. getData then posts the id with the cached
 * userCenterToken to WebAPI.SHOWPRODUCTS. It fills each view from one field of the returned
 * ContractDetailInfo and feeds its image list to the banner. Failures and errors leave the screen
 * as laid out.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.ContractDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

/**
 * Each TextView field below is written once for every successful load and keeps its layout text
 * until then.
 */
public class ContractDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_goods_type;
    private TextView tv_goods_no;
    private TextView tv_material;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_wrap;
    private TextView tv_wrap_unit;
    private TextView tv_number;
    private TextView tv_total_number;
    private TextView tv_volume;
    private TextView tv_volume_total;
    private TextView tv_price;
    private TextView tv_price_total;
    private TextView tv_weight;
    private TextView tv_weight_total;
    private TextView tv_box_count;
    private Banner banner;
    private TextView tv_note;
    /**
     * Product id read from the launching intent and sent as the "id" parameter. It is null if the
     * screen was opened without start.
     */
    private String id;
    /**
     * Puts the id into the "id" extra that init reads.
     */
    public static void start(Context context,String id){
        Intent intent = new Intent(context,ContractDetailActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_purchase_contract_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        id = getIntent().getStringExtra("id");
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(R.string.contract_goods_detail);
        $(R.id.iv_back).setOnClickListener(this);

        tv_name = $(R.id.tv_name);
        tv_goods_type = $(R.id.tv_goods_type);
        tv_goods_no = $(R.id.tv_goods_no);
        tv_material = $(R.id.tv_material);
        tv_spec =$(R.id.tv_spec);
        tv_color = $(R.id.tv_color);
        tv_wrap = $(R.id.tv_wrap);
        tv_wrap_unit = $(R.id.tv_wrap_unit);
        tv_number = $(R.id.tv_number);
        tv_total_number = $(R.id.tv_total_number);
        tv_box_count = $(R.id.tv_box_count);
        tv_volume = $(R.id.tv_volume);
        tv_volume_total = $(R.id.tv_volume_total);
        tv_price = $(R.id.tv_price);
        tv_price_total = $(R.id.tv_price_total);
        tv_weight = $(R.id.tv_weight);
        tv_weight_total = $(R.id.tv_weight_total);
        tv_note = $(R.id.tv_note);
        banner = $(R.id.banner);
        // Auto-play is off, so images change only when the user swipes.
        banner.setBannerStyle(1)
                .isAutoPlay(false)
                .setDelayTime(3000)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            ImageLoaderImpl.getInstance().display((String) path, imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Runs after every view lookup, since onSuccess writes to all of these fields.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
        }
    }

    private void getData() {
        HttpManager.post()
                .url(WebAPI.SHOWPRODUCTS)
                .addParams("id",id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<ContractDetailResponse>() {
                    // Shows no message and does not retry, so the views keep their layout text.
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onSuccess(ContractDetailResponse t) {
                        // A null t or t.data throws at the first write and is caught. All the
                        // writes share one try, so an exception partway leaves the earlier views
                        // filled and the later ones, including the banner, unchanged.
                        try {
                            ContractDetailResponse.ContractDetailInfo data = t.data;
                            tv_name.setText(data.name);
                            tv_goods_type.setText(data.classify);
                            tv_goods_no.setText(data.pro_number);
                            tv_material.setText(data.material);
                            tv_spec.setText(data.size);
                            tv_color.setText(data.color);
                            tv_wrap.setText(data.pack);
                            tv_wrap_unit.setText(data.unit);
                            tv_number.setText(data.total);
                            tv_total_number.setText(data.totals);
                            tv_box_count.setText(data.box_quantity);
                            tv_volume.setText(data.volume);
                            tv_volume_total.setText(data.totalvolume);
                            tv_price.setText(data.buy_price);
                            tv_price_total.setText(data.totalprice);
                            tv_weight.setText(data.weight);
                            tv_weight_total.setText(data.totalweight);
                            tv_note.setText(data.about);
                            // The image list is set before start, so the banner is built from this
                            // response's images.
                            banner.setImages(data.img).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
