/*
 * Android screen for browsing one shop's products by category, keeping a cart and paying for it.
 * It opens in one of two modes. A new order starts from a shop passed in. An order edit starts
 * from an existing order, refreshes the token, preselects that order's items and later pays only
 * the difference. Product beans from the server go to the grouped list, and the picked ones also
 * go to buyList, which feeds the bottom-sheet cart adapter and the detail screen. Every add,
 * remove, scan or detail update goes through addFood, which recalculates the badge count and the
 * price label that checkout later reads back as the amount to pay.
 */
package com.norvavel.kdb.activity.yxsc;

import android.annotation.SuppressLint;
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
import com.norvavel.kdb.activity.ScanQRCodeActivity;
import com.norvavel.kdb.adapter.SCBottomSotreAdapter;
import com.norvavel.kdb.bean.BalanceBean;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.GoodsListResponse;
import com.norvavel.kdb.bean.KdbUserInfo;
import com.norvavel.kdb.bean.OrderDetailsBean;
import com.norvavel.kdb.bean.SCStoreInfo;
import com.norvavel.kdb.widget.BalancePayWindow;
import com.norvavel.kdb.widget.PayWindow;
import com.norvavel.kdb.widget.store.AddWidget;
import com.norvavel.kdb.widget.store.FoodBean;
import com.norvavel.kdb.widget.store.ListContainer;
import com.norvavel.sxyx.activity.mine.MyOrderActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.UIHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements AddWidget.OnAddClick so the plus and minus buttons of the product list reach addFood
 * directly.
 */
@SuppressLint("DefaultLocale")
public class SCStoreAct extends BaseActivity implements View.OnClickListener, AddWidget.OnAddClick {

    /**
     * Grouped product list; its foodBeanList and foodAdapter are also read and refreshed from this
     * class to keep counts in step with the cart.
     */
    private ListContainer listcontainer;
    private SCStoreInfo storeInfo;
    private TextView tv_price;
    private TextView tv_red_count;
    private ImageView tv_card;
    /**
     * Cart contents, where each bean's selectCount is its quantity; in edit mode the preselected
     * beans are the same objects that go into the product list.
     */
    private List<FoodBean> buyList = new ArrayList<>();

    private BottomSheetBehavior behavior;
    private SCBottomSotreAdapter adapter;
    /**
     * Set by onSlide and cleared by the next onStateChanged, so showBottomDialog ignores taps
     * while the sheet is still moving.
     */
    private boolean sheetScrolling;
    private final int REQUEST_CODE_SCAN = 1;
    /**
     * A non-null value also changes how products load, which payment window opens and where
     * paySuccess navigates.
     */
    private OrderDetailsBean selectInfo;   // 判断是修改订单

    /**
     * Opens the screen for a new order, with the shop passed as a Parcelable under "storeInfo".
     */
    public static void start(Context context, SCStoreInfo info) {
        Intent intent = new Intent(context, SCStoreAct.class);
        intent.putExtra("storeInfo", info);
        context.startActivity(intent);
    }

    /**
     * Opens the screen to edit an order, passed as a Serializable under "selectInfo"; init
     * rebuilds the shop from the order's sys_cid and shop name.
     */
    public static void startFromOrder(Context context, OrderDetailsBean info) {
        Intent intent = new Intent(context, SCStoreAct.class);
        intent.putExtra("selectInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sc_act_store;
    }

    @Override
    protected void init(Bundle bundle) {
        selectInfo = (OrderDetailsBean) getIntent().getSerializableExtra("selectInfo");
        if (selectInfo != null) {
            storeInfo = new SCStoreInfo();
            storeInfo.setId(selectInfo.getSys_cid());
            storeInfo.setShop_name(selectInfo.getShop_name());
        } else {
            storeInfo = getIntent().getParcelableExtra("storeInfo");
        }
        if (storeInfo == null) {
            ToastUtil.getInstance().show("请选择商店");
            finish();
            return;
        }
        ((TextView) $(R.id.tv_title)).setText(storeInfo.getShop_name());
        listcontainer = (ListContainer) $(R.id.listcontainer);
        tv_card = (ImageView) $(R.id.tv_card);
        tv_red_count = (TextView) $(R.id.tv_red_count);
        tv_price = (TextView) $(com.norvavel.sxt.R.id.tv_price);
        tv_card.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_settle).setOnClickListener(this);
        $(R.id.iv_scan).setOnClickListener(this);
        $(R.id.rl_bottom).setOnClickListener(this);
        // The bottom sheet and its adapter are created before loading starts, so they already
        // exist when network callbacks reach addFood.
        initBottomDialog();
        if (selectInfo != null) {
            // Edit mode gets a fresh token before loading products; the new-order path uses the
            // cached token as it is.
            getToken();
        } else {
            syncData();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (UIHelper.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_scan:
                ScanQRCodeActivity.startFor(this, REQUEST_CODE_SCAN);
                break;
            case R.id.tv_card:
            // The cart icon and the whole bottom bar both toggle the cart sheet, but only when
            // something has been picked.
            case R.id.rl_bottom:
                if (buyList.size() == 0) {
                    ToastUtil.getInstance().show("亲,快去挑个商品吧");
                    return;
                }
                showBottomDialog();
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
     * 刷新Token后加载商品
     */
    private void getToken() {
        String url = String.format("%s?token=%s", KdbAPI.GETTOKEN, UserInfoCache.getInstance().getUserInfo().userCenterToken);
        Request request = new Request.Builder().url(url).get().build();
        Call call = HttpManager.getInstance().mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loading(false);
                if (response != null) {
                    try {
                        if (response.isSuccessful()) {
                            String body = response.body().string();
                            KdbUserInfo tokenInfo = HttpManager.getInstance().parse(body, KdbUserInfo.class);
                            if (!StringUtil.isEmpty(tokenInfo.token)) {
                                UserInfoCache.getInstance().getUserInfo().token = tokenInfo.token;
                            }
                            syncData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取商品信息
     */
    private void syncData() {
        String url = String.format("%s?sys_cid=%d&token=%s", KdbAPI.INDEXPROCUCT, storeInfo.getId(), UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<GoodsListResponse>>() {
            @Override
            public void onError(int code, String msg) {
                loading(false);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<GoodsListResponse> categoryInfos) {
                loading(false);
                if (categoryInfos == null || categoryInfos.size() <= 0) return;
                parseData(categoryInfos);
            }
        });
    }

    /**
     * 处理数据
     *
     * @param categoryInfos
     */
    private void parseData(List<GoodsListResponse> categoryInfos) {
        List<String> groups = new ArrayList();
        List<FoodBean> foodList = new ArrayList<>();
        for (GoodsListResponse listResponse : categoryInfos) {
            if (listResponse.getProduct_list() == null || listResponse.getProduct_list().size() <= 0)
                continue;
            groups.add(listResponse.getName());
            for (GoodsInfo info : listResponse.getProduct_list()) {
                FoodBean bean = new FoodBean();
                bean.setId(Integer.parseInt(info.product_id));
                bean.setName(info.name);
                // Prices with more than two decimals are rounded half up to two. An empty price
                // leaves the bean's price unset.
                if (!com.norvavel.baselibrary.util.StringUtil.isEmpty(info.untax_price))
                    bean.setPrice(BigDecimal.valueOf(Double.parseDouble(info.untax_price)).setScale(2, BigDecimal.ROUND_HALF_UP));
                // Builds the stock label from the current storage count, as "还剩" + count + "份".
                bean.setSale("还剩" + info.storage_cur_num + "份");
                bean.setType(info.category_name);
                bean.setIcon(info.defaultImg);
                List<String> imgs = new ArrayList<>();
                for (GoodsInfo.GoodsImage imge : info.product_imgs) {
                    imgs.add(imge.img);
                }
                bean.setImges(imgs);
                bean.setSize(info.size);
                bean.setRemark(info.remark);
                bean.setSupply_start_time(info.supply_start_time);
                bean.setSupply_end_time(info.supply_end_time);
                //判断订单商品，选中
                if (selectInfo != null)
                    for (OrderDetailsBean.OrderDetailBean detailBean : selectInfo.getOrder_detail()) {
                        if (bean.getId() == detailBean.getProduct_id()) {
                            bean.setSelectCount(detailBean.getProduct_num());
                            buyList.add(bean);
                            break;
                        }
                    }
                foodList.add(bean);
            }
        }
        listcontainer.setData(groups, foodList);
        listcontainer.setAddClick(this);
        // The detail screen receives the cart and the shop id; its changes return through
        // EVENT_SC_DETAIL_UPDATA in onEvent.
        listcontainer.setOnItemClick(foodBean -> SCFoodDetailAct.start(this, foodBean, buyList, storeInfo.getId()));
        if (selectInfo != null) {
            tv_red_count.setVisibility(View.VISIBLE);
            // In edit mode the badge and price come from the order's stored totals rather than
            // being summed from the beans.
            tv_red_count.setText(String.format("%d", selectInfo.getTotal_num()));
            tv_price.setText(String.format("¥%s", selectInfo.getTotal_money()));
        }
    }

    /**
     * Recalculates the count and total over the cart, using the incoming bean in place of any cart
     * entry with the same id. Example: cart holds A at 3.50 × 2 and B at 1.20 arrives new. The
     * loop gives count 2 and total 7.00. B is added with quantity 1, giving count 3 and "¥8.20".
     * If A later arrives with count 0, the loop gives 1 and 1.20, and A is removed.
     */
    private void addFood(FoodBean foodBean) {
        int count = 0;
        // Scale 2 makes the label read "¥0.00" rather than "¥0".
        BigDecimal bigDecimal = BigDecimal.valueOf(0).setScale(2);
        int index = -1;
        for (int i = 0; i < buyList.size(); i++) {
            FoodBean bean = buyList.get(i);
            if (bean.getId() == foodBean.getId()) {
                bean = foodBean;
                index = i;
            }
            count += bean.getSelectCount();
            bigDecimal = bigDecimal.add(bean.getPrice().multiply(BigDecimal.valueOf(bean.getSelectCount())));
        }
        if (foodBean.getSelectCount() == 0 && index != -1)
            buyList.remove(index);
        else if (index == -1) {
            // A bean not yet in the cart always enters with quantity 1, whatever count it carried.
            foodBean.setSelectCount(1);
            buyList.add(foodBean);
            count += 1;
            bigDecimal = bigDecimal.add(foodBean.getPrice());
        }
        // List refreshes happen only while the sheet is open. The sheet's own adapter is refreshed
        // only when a row drops to zero, and the sheet closes once the cart is empty.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            listcontainer.foodAdapter.notifyDataSetChanged();
            if (foodBean.getSelectCount() == 0)
                adapter.notifyDataSetChanged();
            if (count == 0)
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        tv_red_count.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        tv_red_count.setText(count + "");
        tv_price.setText("¥" + bigDecimal);
    }

    /**
     * 购物车列表
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showBottomDialog() {
        // Toggles the cart sheet. The adapter is refreshed just before expanding, so the sheet
        // shows the current cart.
        if (sheetScrolling) return;
        if (buyList.size() == 0) return;
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            adapter.notifyDataSetChanged();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 初始化底部弹窗
     */
    private void initBottomDialog() {
        // The null check makes setup run once per activity.
        if (behavior == null) {
            behavior = BottomSheetBehavior.from(findViewById(R.id.car_container));
            View blackView = findViewById(R.id.blackview);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    sheetScrolling = false;
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        blackView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    sheetScrolling = true;
                    blackView.setVisibility(View.VISIBLE);
                    // The dimming overlay fades in with the drag, from alpha 0 when collapsed to 1
                    // when fully expanded.
                    ViewCompat.setAlpha(blackView, slideOffset);
                }
            });
            // Any touch on the overlay closes the sheet and consumes the event, so the list
            // underneath gets no touches while the sheet is open.
            blackView.setOnTouchListener((view, motionEvent) -> {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            });
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new SCBottomSotreAdapter();
            adapter.setData(buyList);
            adapter.setOnAddClick(new AddWidget.OnAddClick() {
                @Override
                public void onAddClick(View view, FoodBean foodBean) {
                    addFood(foodBean);
                }

                @Override
                public void onSubClick(FoodBean foodBean) {
                    // The new count is copied onto the matching bean in the product list before
                    // addFood, so the list shows the reduced quantity.
                    for (FoodBean bean : listcontainer.foodBeanList) {
                        if (foodBean.getId() == bean.getId()) {
                            bean.setSelectCount(foodBean.getSelectCount());
                            break;
                        }
                    }
                    addFood(foodBean);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open sheet and still goes on to the default handling, so the screen is
        // left too.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        super.onBackPressed();
    }

    @Override
    public void onAddClick(View view, FoodBean foodBean) {
        addFood(foodBean);
        // Runs the animation from the tapped plus button to the cart icon after the count is
        // updated.
        UIHelper.addTvAnim(view, tv_card, getApplicationContext(), (ViewGroup) mDecorView);
    }

    @Override
    public void onSubClick(FoodBean foodBean) {
        addFood(foodBean);
    }

    /**
     * 获取余额并生成订单
     */
    private void getBalance() {
        String url = String.format("%s?token=%s", KdbAPI.GETUSERCURRENCY, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<BalanceBean>() {

            @Override
            public void onError(int code, String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(BalanceBean balanceBean) {
                // A new order uses PayWindow, which also creates the order from the cart and shop
                // id.
                if (selectInfo == null)
                    new PayWindow(SCStoreAct.this).setPrice(tv_price.getText().toString().trim().replace("¥", "")).setBalance(balanceBean.getMoney())
                            .setOnPayStatus(new PayWindow.PayStatus() {
                                @Override
                                public void OnSuccess() {
                                    paySuccess();
                                }

                                @Override
                                public void OnFail() {
                                    payFail();
                                }
                            }).setAddOrder(true, buyList, storeInfo.getId()).show(tv_price);
                else
                    new BalancePayWindow(SCStoreAct.this).setOrderList(buyList).setSys_cid(storeInfo.getId()).setOldOrderId(selectInfo.getId())
                            .setPrice(tv_price.getText().toString().trim().replace("¥", ""))
                            .setDiffrentPrice(String.valueOf(BigDecimal.valueOf(Double.parseDouble(tv_price.getText().toString().trim().replace("¥", ""))).subtract(BigDecimal.valueOf(Double.parseDouble(selectInfo.getTotal_money())).setScale(2))))
                            .setBalance(balanceBean.getMoney()).setOnPayStatus(new BalancePayWindow.PayStatus() {
                        @Override
                        public void OnSuccess() {
                            paySuccess();
                        }

                        @Override
                        public void OnFail() {
                            payFail();
                        }
                    }).show(tv_price);
            }
        });
    }

    private void paySuccess() {
        // Both branches open the order list; new orders and edits use different MyOrderActivity
        // start methods.
        ToastUtil.getInstance().show("支付成功");
        if (selectInfo == null)
            MyOrderActivity.startFinishOther(this);
        else
            MyOrderActivity.startFinishHomeOther(this);
    }

    private void payFail() {
    }

    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // A change made on the detail screen is first applied to the product list and then
        // recounted through addFood; payment results posted elsewhere end up in the same handlers
        // as the pay windows.
        if (eventCenter.type == EventCenter.EVENT_SC_DETAIL_UPDATA) {
            FoodBean foodBean = (FoodBean) eventCenter.arg;
            listcontainer.upDetailData(foodBean);
            addFood(foodBean);
        } else if (eventCenter.type == EventCenter.EVENT_PAYSUCCESS) {
            paySuccess();
        } else if (eventCenter.type == EventCenter.EVENT_PAYFAIL) {
            payFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned product is added only if its user_id equals this shop's id, and it is found in
        // the loaded list by product id.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            GoodsInfo goodsInfo = data.getParcelableExtra("goodsInfo");
            if (storeInfo.getId() == goodsInfo.user_id) {
                addFood(listcontainer.findFood(Integer.parseInt(goodsInfo.product_id)));
                ToastUtil.getInstance().show("添加成功");
            } else ToastUtil.getInstance().show("亲，不是本店商品，不能添加哦");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the cart when the screen is destroyed.
        buyList.clear();
    }
}
