/*
 * Shows one product's details and maintains a shopping cart, buyList, that is received from the
 * caller and changed in place. Add and subtract taps from the page's AddWidget and from the cart
 * sheet's adapter both go through addFood. addFood syncs the count into buyList, recomputes the
 * badge and total, and posts an EventBus update carrying the product. The cart sheet is a
 * BottomSheetBehavior that is set up lazily on its first opening and shares the same buyList with
 * its adapter. Settling fetches the balance and opens a PayWindow given the cart, the store id and
 * the total read back from the price label.
 */
package com.norvavel.kdb.activity.yxsc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.adapter.SCBottomSotreAdapter;
import com.norvavel.kdb.bean.BalanceBean;
import com.norvavel.kdb.widget.PayWindow;
import com.norvavel.kdb.widget.store.AddWidget;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.sxyx.activity.mine.MyOrderActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.UIHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * sheetScrolling is true from the first slide callback until the next state change, and
 * showBottomDialog ignores taps during that time. behavior and adapter stay null until the sheet
 * is first opened.
 */
public class SCFoodDetailAct extends BaseActivity implements View.OnClickListener, AddWidget.OnAddClick {

    private Banner banner;
    private TextView tv_title;
    private TextView tv_count;
    private TextView tv_price_unit;
    private AddWidget addwidget;
    private TextView tv_time;
    private TextView tv_size;
    private TextView tv_detail;
    private FoodBean foodBean;
    private ImageView tv_card;
    private TextView tv_price;
    private TextView tv_red_count;
    private List<FoodBean> buyList;
    private BottomSheetBehavior behavior;
    private boolean sheetScrolling;
    private SCBottomSotreAdapter adapter;
    private int storeId;

    /**
     * The cart list must be Serializable at runtime for the cast to succeed; storeId is later
     * handed to PayWindow when paying.
     */
    public static void start(Context context, FoodBean foodBean, List<FoodBean> buyList, int storeId) {
        Intent intent = new Intent(context, SCFoodDetailAct.class);
        intent.putExtra("foodBean", foodBean);
        intent.putExtra("storeId", storeId);
        intent.putExtra("buyList", (Serializable) buyList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sc_act_food_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        banner = $(R.id.banner);
        tv_title = $(R.id.tv_title);
        tv_count = $(R.id.tv_count);
        tv_price_unit = $(R.id.tv_price_unit);
        addwidget = $(R.id.addwidget);
        tv_time = $(R.id.tv_time);
        tv_size = $(R.id.tv_size);
        tv_detail = $(R.id.tv_detail);
        tv_card = $(R.id.tv_card);
        tv_red_count = $(R.id.tv_red_count);
        tv_price = $(R.id.tv_price);

        tv_card.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_settle).setOnClickListener(this);
        $(R.id.rl_bottom).setOnClickListener(this);

        // A missing product closes the screen at once. A missing cart becomes an empty list, so
        // later code can use buyList without null checks.
        foodBean = (FoodBean) getIntent().getSerializableExtra("foodBean");
        buyList = (List<FoodBean>) getIntent().getSerializableExtra("buyList");
        storeId = getIntent().getIntExtra("storeId", 0);
        if (foodBean == null) {
            finish();
            return;
        }
        if (buyList == null) {
            buyList = new ArrayList<>();
        }
        ((TextView) $(R.id.tv_title)).setText(foodBean.getName());
        showData();

    }

    @Override
    public void onClick(View view) {
        // Taps arriving too quickly after a previous one are dropped, so a double tap cannot
        // toggle the sheet twice or open two payment windows.
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            // The bottom bar and the cart icon share the same action, and both refuse to open an
            // empty cart.
            case R.id.rl_bottom:
            case R.id.tv_card:
                if (buyList.size() == 0) {
                    ToastUtil.getInstance().show("亲,快去挑个商品吧");
                    return;
                }
                showBottomDialog();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_settle:
                if (buyList.size() == 0) {
                    ToastUtil.getInstance().show("亲,快去挑个商品吧");
                    return;
                }
                getBalance();
                break;
        }
    }

    /**
     * Fills the banner and text fields from foodBean and computes the initial badge and total from
     * buyList.
     */
    private void showData() {
        banner
                .setBannerStyle(1)
                .isAutoPlay(true)
                .setDelayTime(3000).setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoaderImpl.getInstance().displayNoCrop((String) path, imageView);
            }

        });
        // Tapping a banner page opens a full-screen preview at that index; the image list is cast
        // to ArrayList, so it must be one at runtime.
        banner.setOnBannerListener((position -> {
            ImagePreviewFragment.newInstance((ArrayList<String>) foodBean.getImges(), position)
                    .show(getSupportFragmentManager(), "view");
        }));
        // The offscreen limit is one less than the image count, e.g. 4 images give 3, so the other
        // pages stay loaded next to the current one.
        banner.setImages(foodBean.getImges())
                .setOffscreenPageLimit(foodBean.getImges().size() - 1)
                .start();
        addwidget.setData(SCFoodDetailAct.this, foodBean);
        tv_title.setText(foodBean.getName());
        tv_count.setText(foodBean.getSale());
        tv_price_unit.setText(String.valueOf(foodBean.getPrice()));
        // The placeholder is used only when both times are empty; if just one is set, the range is
        // still formatted with both values.
        if (StringUtil.isEmpty(foodBean.getSupply_start_time()) && StringUtil.isEmpty(foodBean.getSupply_end_time())) {
            tv_time.setText("暂无");
        } else {
            tv_time.setText(String.format("%s 至 %s", foodBean.getSupply_start_time(), foodBean.getSupply_end_time()));
        }
        tv_size.setText(StringUtil.isEmpty(foodBean.getSize()) ? "暂无" : foodBean.getSize());
        tv_detail.setText(StringUtil.isEmpty(foodBean.getRemark()) ? "暂无" : foodBean.getRemark());
        BigDecimal total = BigDecimal.valueOf(0);
        int sumCount = 0;
        // For example, a cart of 2 x 10.00 and 1 x 5.50 shows a badge of 3 and "¥25.50". An empty
        // cart hides the badge.
        for (int i = 0; i < buyList.size(); i++) {
            FoodBean foodBean = buyList.get(i);
            int selectCount = foodBean.getSelectCount();
            sumCount += selectCount;
            BigDecimal multiply = foodBean.getPrice().multiply(BigDecimal.valueOf(foodBean.getSelectCount()));
            total = total.add(multiply);
        }
        tv_red_count.setVisibility(sumCount <= 0 ? View.GONE : View.VISIBLE);
        tv_red_count.setText(sumCount + "");
        tv_price.setText("¥" + total);
    }

    @Override
    public void onAddClick(View view, FoodBean foodBean) {
        addFood(foodBean);
        UIHelper.addTvAnim(view, tv_card, getApplicationContext(), (ViewGroup) mDecorView);
    }

    @Override
    public void onSubClick(FoodBean foodBean) {
        addFood(foodBean);
    }

    /**
     * The product passed in already carries its new selected count. Cart entries are matched by
     * id, and the matching entry takes that count before the sums are taken, so the totals reflect
     * the change.
     */
    private void addFood(FoodBean foodBean) {
        int sumCount = 0;
        BigDecimal total = BigDecimal.valueOf(0);
        int cartIndex = -1;
        for (int i = 0; i < buyList.size(); i++) {
            FoodBean cartItem = buyList.get(i);
            if (cartItem.getId() == foodBean.getId()) {
                cartItem.setSelectCount(foodBean.getSelectCount());
                cartIndex = i;
            }
            // While the sheet is open and the change concerns the product shown on this page, the
            // page's own AddWidget is updated to the same count.
            if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                    && this.foodBean.getId() == foodBean.getId()) {
                addwidget.expendAdd(foodBean.getSelectCount());
            }
            sumCount += cartItem.getSelectCount();
            BigDecimal multiply = cartItem.getPrice().multiply(BigDecimal.valueOf(cartItem.getSelectCount()));
            total = total.add(multiply);
        }
        // A count of zero removes the entry. A product not yet in the cart is added with its count
        // set to 1, and the sums grow by one unit. For example, with a cart of A at 2 x 3.00,
        // adding B at 4.00 gives a badge of 3 and a total of ¥10.00.
        if (foodBean.getSelectCount() == 0) {
            buyList.remove(cartIndex);
        } else {
            if (cartIndex == -1) {
                foodBean.setSelectCount(1);
                buyList.add(foodBean);
                sumCount += 1;
                total = total.add(foodBean.getPrice());
            }
        }
        // With the sheet open, a removal refreshes its list, and an emptied cart closes the sheet.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (foodBean.getSelectCount() == 0) {
                adapter.notifyDataSetChanged();
            }
            if (sumCount == 0) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        tv_red_count.setVisibility(sumCount <= 0 ? View.GONE : View.VISIBLE);
        tv_red_count.setText(sumCount + "");
        tv_price.setText("¥" + total);
        // Other screens holding the same products can update their counts from this event.
        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SC_DETAIL_UPDATA, foodBean));

    }

    /**
     * The first call wires the sheet and later calls only toggle it. The dimming view follows the
     * slide offset as its alpha and hides once the sheet is collapsed or hidden.
     */
    private void showBottomDialog() {
        if (behavior == null) {
            behavior = BottomSheetBehavior.from(findViewById(R.id.car_container));
            final View blackView = findViewById(R.id.blackview);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    sheetScrolling = false;
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED
                            || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        blackView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    sheetScrolling = true;
                    blackView.setVisibility(View.VISIBLE);
                    ViewCompat.setAlpha(blackView, slideOffset);
                }
            });
            // Touching the dimmed area collapses the sheet and consumes the touch so it does not
            // reach views underneath.
            blackView.setOnTouchListener((v, event) -> {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            });
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter shares buyList and reports +/- taps back to this activity, so sheet
            // edits also pass through addFood.
            adapter = new SCBottomSotreAdapter();
            adapter.setData(buyList);
            adapter.setOnAddClick(this);
            recyclerView.setAdapter(adapter);
        }
        if (sheetScrolling) {
            return;
        }
        if (buyList.size() == 0) {
            return;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // Counts may have changed on the page since the sheet was last shown, so the list is
            // refreshed before expanding.
            adapter.notifyDataSetChanged();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The amount is taken from the label text with the "¥" stripped, e.g. "¥25.50" becomes
     * "25.50". The cart and store id are passed along to the window via setAddOrder.
     */
    private void getBalance() {
        String url = String.format("%s?token=%s", KdbAPI.GETUSERCURRENCY, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BalanceBean>() {
            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(BalanceBean data) {
                new PayWindow(SCFoodDetailAct.this)
                        .setPrice(tv_price.getText().toString().trim().replace("¥", ""))
                        .setBalance(data.getMoney())
                        .setOnPayStatus(new PayWindow.PayStatus() {
                            @Override
                            public void OnSuccess() {
                                paySuccess();
                            }

                            @Override
                            public void OnFail() {
                                payFail();
                            }
                        })
                        .setAddOrder(true, buyList, storeId)
                        .show(tv_price);
            }
        });
    }

    /**
     * After a successful payment, moves to the order list screen via
     * MyOrderActivity.startFinishOther.
     */
    private void paySuccess() {
        ToastUtil.getInstance().show("支付成功");
        MyOrderActivity.startFinishOther(this);
    }

    private void payFail() {
        ToastUtil.getInstance().show("支付失败");
    }

    /**
     * The sheet is collapsed first, and super is still called, so a single back press does both
     * the collapse and the default back action.
     */
    @Override
    public void onBackPressed() {
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
