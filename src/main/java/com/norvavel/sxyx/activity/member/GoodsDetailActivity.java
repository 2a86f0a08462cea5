/*
 * Shows one product's detail screen. It loads the product by the id passed in the intent, fills
 * the text rows (revealing only rows whose value is non-empty) and feeds the product images to a
 * banner whose taps open a full-screen preview. The int type extra decides what the bottom button
 * does: 0 opens a chat with the seller, and any other value toggles the product's on-sale state
 * through a second request. getData fills the shared fields user_id, user_name, isGrounding and
 * images, so the button and banner actions only have real data after that request has succeeded.
 */
package com.norvavel.sxyx.activity.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.norvavel.sxyx.bean.GoodsDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_chat;
    private Banner banner;
    private String id;
    private int type;

    private String user_name;
    private String user_phone;
    private String user_id;

    private boolean isGrounding;

    /**
     * type 0 opens the buyer view with a chat button. Any other value turns the same button into
     * an on-sale toggle for the product's owner.
     */
    public static void start(Context context, String id,int type){
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    private SharePopupWindow sharePopupWindow;

    // 商品信息
    private TextView tv_product_name,tv_price,tv_description,tv_type,tv_goods_no,tv_spec,
            tv_color,tv_material,tv_store,tv_store_unit,tv_goods_source_type,tv_box_length,tv_box_width,tv_box_height,
            tv_box_weight,tv_box_count;

    /**
     * Indexed by info.product_source_type, so the array order in init must match the server's
     * codes 0, 1 and 2.
     */
    private String[] goods_source_type;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,Color.TRANSPARENT);
        goods_source_type = new String[]{getString(R.string.spot),getString(R.string.customize),getString(R.string.clearance)};
        id = getIntent().getStringExtra("id");
        // A missing type extra falls back to 0, which means chat mode.
        type = getIntent().getIntExtra("type",0);

        TextView tv_title  = (TextView) $(R.id.tv_title);
        tv_title.setText(R.string.goods_detail);
        $(R.id.iv_back).setOnClickListener(this);
        banner = (Banner) $(R.id.banner);
        btn_chat = (Button) $(R.id.btn_chat);

        tv_product_name = (TextView) $(R.id.tv_product_name);
        tv_price = (TextView) $(R.id.tv_price);
        tv_description = (TextView) $(R.id.tv_description);
        tv_type = (TextView) $(R.id.tv_type);
        tv_goods_no = (TextView) $(R.id.tv_goods_no);
        tv_spec = (TextView) $(R.id.tv_spec);
        tv_color = (TextView) $(R.id.tv_color);
        tv_material = (TextView) $(R.id.tv_material);
        tv_goods_source_type = (TextView) $(R.id.tv_goods_source_type);
        tv_store = (TextView) $(R.id.tv_store);
        tv_store_unit = (TextView) $(R.id.tv_store_unit);
        tv_box_length = (TextView) $(R.id.tv_box_length);
        tv_box_width = (TextView) $(R.id.tv_box_width);
        tv_box_height = (TextView) $(R.id.tv_box_height);
        tv_box_weight = (TextView) $(R.id.tv_box_weight);
        tv_box_count = (TextView) $(R.id.tv_box_count);


        btn_chat.setOnClickListener(this);
        // This is only the label shown before the data loads. In toggle mode getData replaces it
        // according to the loaded on-sale state.
        btn_chat.setText(type==0?R.string.chat: R.string.put_on_sale);
        banner.setBannerStyle(1)
                .isAutoPlay(false)
                .setDelayTime(3000)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // The banner hands back each element of images, which are plain URL
                        // strings. An empty URL leaves that ImageView without a picture.
                        String url = (String) path;
                        if(!isEmpty(url)) {
                            ImageLoaderImpl.getInstance().display((String) path, imageView);
                        }
                    }
                });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // images stays null until a detail response that has an image array arrives, so
                // taps before then are ignored.
                if(images!=null) {
                    ImagePreviewFragment.newInstance(images, position).show(getSupportFragmentManager(), "view");
                }
            }
        });

        // Without an id no request is sent, and the screen keeps only its title and back button.
        if(!isEmpty(id)){
            getData();
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.btn_chat:
                if(type==0){
                    // user_id and user_name are null until getData succeeds, so a tap before the
                    // load passes nulls.
                    RongCloudHelper.startCustomService(this,user_id,user_name);
                }else{
                    save();
                }
                break;
        }
    }

    private GoodsDetailResponse.GoodsDetailInfo info;

    private ArrayList<String> images;

    /**
     * Posts product_id, then caches the response and the seller fields before filling the views.
     * Any exception while filling is caught and printed, so every row after the failing one stays
     * unfilled.
     */
    private void getData(){
        HttpManager.post().url(WebAPI.GETPRODUCTDETAIL).addParams("product_id",id).execute(new HttpManager.ResponseCallback<GoodsDetailResponse>() {
            @Override
            public void onSuccess(GoodsDetailResponse response) {
                try {
                    info = response.data;

                    user_id = info.user_id;
                    user_phone = info.user_phone;
                    user_name = info.user_name;

                    if(type==0){
                        // The chat button is shown only when the logged-in user's id is known and
                        // differs from the seller's. A seller looking at their own product gets no
                        // button.
                        if(UserInfoCache.getInstance().getUserInfo().userid!=null&&!UserInfoCache.getInstance().getUserInfo().userid.equals(info.user_id)) {
                            btn_chat.setVisibility(View.VISIBLE);
                        }
                    }else{
                        btn_chat.setVisibility(View.VISIBLE);
                    }

                    // Yuan is the default symbol. For example, product_price_unit "美元" with price
                    // "12" displays "$12".
                    String symbol = "¥";
                    if("美元".equals(info.product_price_unit)){
                        symbol = "$";
                    }else if("欧元".equals(info.product_price_unit)){
                        symbol = "€";
                    }
                    tv_product_name.setText(info.product_name);
                    // An empty price, or a price containing "-1", shows the negotiable-price
                    // string instead of a number.
                    tv_price.setText(isEmpty(info.product_price)||info.product_price.contains("-1")?getString(R.string.price_discuss):symbol+info.product_price);
                    setState(tv_description,info.product_desc);
                    setState(tv_type,info.product_category);
                    setState(tv_goods_no,info.product_code);
                    setState(tv_spec,info.product_standard);
                    setState(tv_color,info.product_color);
                    setState(tv_material,info.product_material);
                    // A source type outside 0–2 throws here and is caught below, which skips all
                    // the remaining rows.
                    setState(tv_goods_source_type,goods_source_type[info.product_source_type]);
                    setState(tv_store,info.product_inventory_number);
                    setState(tv_store_unit,info.product_inventory_unit);
                    // The suffix is appended straight to the value, so a length of "40" shows as
                    // "40cm".
                    setState(tv_box_length,info.product_length,"cm");
                    setState(tv_box_width,info.product_width,"cm");
                    setState(tv_box_height,info.product_higth,"cm");
                    setState(tv_box_weight,info.product_weight,"kg");
                    setState(tv_box_count,info.product_one_number,"/箱");

                    // save() reads this field and sends the opposite state.
                    isGrounding = info.product_isgrounding;
                    if(type==1){
                        btn_chat.setText(info.product_isgrounding?R.string.on_sale:R.string.put_on_sale);
                    }

                    if(info.prcUrlArray!=null){
                        images = new ArrayList<>();
                        for(GoodsDetailResponse.ImageInfo image:info.prcUrlArray){
                            images.add(image.thumbnail_pic);
                        }
                        // Setting the offscreen limit to the image count minus one keeps every
                        // banner page alive once the banner is built.
                        banner.setImages(images).setOffscreenPageLimit(info.prcUrlArray.size() - 1).start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Makes the TextView's parent row visible only when the text is non-empty. An empty value
     * leaves the row as the layout declares it.
     */
    private void setState(TextView tv,String text){
        if(!isEmpty(text)){
            ((View)tv.getParent()).setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }
    private void setState(TextView tv,String text,String append){
        if(!isEmpty(text)){
            ((View)tv.getParent()).setVisibility(View.VISIBLE);
            tv.setText(text+append);
        }
    }

    /**
     * Sends "0" when the product is currently on sale and "1" otherwise, keyed by the product id.
     * The local state flips only in onSuccess, so a failed request leaves the button matching the
     * last known server state.
     */
    private void save(){
        loading(true);
        HttpManager.post().url(WebAPI.CHANGEGOODSGROUNDING)
                .addParams("id",id)
                .addParams("product_isgrounding",isGrounding?"0":"1")
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        isGrounding = !isGrounding;
                        btn_chat.setText(isGrounding?R.string.on_sale:R.string.put_on_sale);
                        // Shows the on-sale toast after listing the product and the off-sale toast
                        // after removing it.
                        ToastUtil.getInstance().show(isGrounding?R.string.on_sale:R.string.down_sale);
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before super.onDestroy() and then drops the reference.
        banner.releaseBanner();
        banner = null;
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ShareHelper after the base handling.
        ShareHelper.getInstance().onActivityResult(requestCode,resultCode,data);
    }
    private void share(){

    }
}
