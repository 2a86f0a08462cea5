/*
 * Shows the signed-in user's shopping cart and lets them check items, see the total price and
 * selected count, delete items, and go on to order confirmation. onViewCreated builds the views
 * and adapter, then either fetches the cart with the static user token or shows the login prompt.
 * Adapter callbacks and the select-all box change item check flags. After each change, list mode
 * recomputes price and count through refreData, while edit mode only syncs the select-all box.
 * deleteById removes items on the server and then refetches through getData. The isEditType flag,
 * the button labels that changeState sets, and saveStateMap are shared by these paths.
 */
package com.norvavel.kjds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.DialogHelper;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSAddAddressAct;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.activity.KJDSOrderSureAct;
import com.norvavel.kjds.adapter.ShoppingCartAdapter;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KJDSCartFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_right, tv_price, tv_commit_count;
    private RecyclerView rev_goods;
    private CheckBox cb_all_select;
    private RelativeLayout rl_goto_settlement, content_view;
    private LinearLayout empty_view, layout_nologin;
    private ShoppingCartAdapter cartAdapter;
    private Button bt_go_to_home, btn_sign_in_up;
    //购物车是否为编辑模式(删除时为true)
    private boolean isEditType = false;
    /**
     * Check states reported by the adapter's onChangeRead, keyed by the string the adapter passes;
     * getData(true) reads them back by product id (getPid) to restore selections after a refetch.
     */
    private LinkedHashMap<String, Boolean> saveStateMap;
    /**
     * Held in a field rather than a local so the address dialog's confirm callback can pass the
     * same selection to the address screen.
     */
    private List<ShoppingCartBean.DataBean> selList;

    /**
     * The map is created with the fragment instance rather than in onViewCreated, so recorded
     * check states belong to the instance, not to one view.
     */
    public KJDSCartFragment() {
        saveStateMap = new LinkedHashMap<>();
    }

    public static KJDSCartFragment newInstance() {
        Bundle args = new Bundle();
        KJDSCartFragment fragment = new KJDSCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_kjds_cart;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // A non-empty token decides between fetching and the login prompt; getData(false) leaves
        // the zero price and count labels from initView until an item changes.
        if (!StringUtil.isEmpty(KJDSHomeAct.userToken)) {
            getData(false);
        } else {
            showView(NEEDLOGIN);
        }
    }

    private void initView() {
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        tv_right = $(R.id.tv_right);
        tv_price = $(R.id.tv_price);
        tv_commit_count = $(R.id.tv_commit_count);
        rev_goods = $(R.id.rev_goods);
        cb_all_select = $(R.id.cb_all_select);
        rl_goto_settlement = $(R.id.rl_goto_settlement);
        empty_view = $(R.id.empty_view);
        content_view = $(R.id.content_view);
        bt_go_to_home = $(R.id.bt_go_to_home);
        layout_nologin = $(R.id.layout_nologin);
        btn_sign_in_up = $(R.id.btn_sign_in_up);
        // Seeds both labels with zero values: an int for the settlement count and a float for the
        // price total, matching what refreData later passes.
        tv_commit_count.setText(String.format(getResources().getString(R.string.go_to_settlement), 0));
        tv_price.setText(String.format(getResources().getString(R.string.price_total), 0f));
        tv_title.setText(getResources().getString(R.string.bottom_card));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getResources().getString(R.string.edit));
        iv_back.setOnClickListener(this);
        cb_all_select.setOnClickListener(this);
        rl_goto_settlement.setOnClickListener(this);
        cb_all_select.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        bt_go_to_home.setOnClickListener(this);
        btn_sign_in_up.setOnClickListener(this);
        initAdapter();
    }

    private void initAdapter() {
        cartAdapter = new ShoppingCartAdapter();
        rev_goods.setLayoutManager(new LinearLayoutManager(getContext()));
        rev_goods.setAdapter(cartAdapter);
        // All three callbacks share one rule: in edit mode the price is hidden, so only the
        // select-all box is synced; in list mode refreData recomputes price and count, and
        // getCount syncs the box as well.
        cartAdapter.setOnAdapterListener(new ShoppingCartAdapter.OnAdapterListener() {
            @Override
            public void onDelete(int position) {
                // The scid is read by position before the asynchronous delete. The refresh right
                // after it still sees the old list, and the new list arrives when deleteById's
                // success refetches.
                deleteById(cartAdapter.getList().get(position).getScid());
                if (isEditType) {
                    refreshCheckBox(cartAdapter.getList());
                } else {
                    refreData();
                }
            }

            @Override
            public void onChangeRead(String key, boolean sign) {
                // Recorded so that a refetch after a list-mode delete can put this item's check
                // state back.
                saveStateMap.put(key, sign);
                if (isEditType) {
                    refreshCheckBox(cartAdapter.getList());
                } else {
                    refreData();
                }
            }

            @Override
            public void onAmountChange() {
                if (isEditType) {
                    refreshCheckBox(cartAdapter.getList());
                } else {
                    refreData();
                }
            }
        });
    }

    /**
     * restoreChecks true means a refetch after a list-mode delete. Saved check states are reapplied
     * and the totals recomputed. False just replaces the adapter data, so the totals are not
     * touched.
     */
    private void getData(boolean restoreChecks) {
        loading(true);
        // The cart is read with a GET request that carries the token as a query parameter.
        String url = KjdsAPI.ADDSHOPCART + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<ShoppingCartBean>() {
            @Override
            public void onFail() {
                loading(false);
                showView(NODATA);
            }

            @Override
            public void onError(String errorMsg) {
                loading(false);
                showView(NODATA);
            }

            @Override
            public void onSuccess(ShoppingCartBean shoppingCartBean) {
                // A response whose code is not 200 ends the loading state and leaves the views as
                // they were.
                loading(false);
                if (shoppingCartBean.getCode() == 200) {
                    // A successful response with an empty list switches to the empty view and
                    // keeps the adapter's old data.
                    if (shoppingCartBean.getData().size() == 0) {
                        showView(NODATA);
                    } else {
                        showView(NORMAL);
                        if (restoreChecks) {
                            //通过列表状态删除商品时,要恢复之前的选择状态.
                            for (ShoppingCartBean.DataBean bean : shoppingCartBean.getData()) {
                                // Items with no recorded state keep whatever check flag the server
                                // response gave them.
                                if (saveStateMap.get(bean.getPid()) != null) {
                                    bean.setCheck(saveStateMap.get(bean.getPid()));
                                }
                            }
                            cartAdapter.setData(shoppingCartBean.getData());
                            // Totals are recomputed only after setData, so they reflect the
                            // restored check states.
                            refreData();
                        } else {
                            cartAdapter.setData(shoppingCartBean.getData());
                        }
                    }
                }
            }
        });
    }

    /**
     * 从购物车移除选中的商品
     */
    private void deleteById(String ids) {
        // ids is one scid from the adapter's delete callback or a comma-separated list built in
        // onClick. Errors only show a toast. On success the cart is refetched and a card-size
        // event is posted so other listeners can update the item count.
        HttpManager.post(mContext)
                .url(KjdsAPI.REMOVEGOOGS)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("scids", ids)
                .execDel(new HttpManager.ResponseCallbackWrapper<Object>() {
                    @Override
                    public void onError(int code, String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onSuccess(Object bean) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.remove_goods_success);
                        // In edit mode the refetch does not restore saved states, so check flags
                        // come from the server response; list mode restores them and recomputes
                        // totals.
                        if (isEditType) {
                            getData(false);
                        } else {
                            getData(true);
                        }
                        EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_CARD_SIZE));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.rl_goto_settlement) {
            // changeState(true) sets this label, so the settlement button acts as a delete button
            // while in edit mode.
            if (tv_commit_count.getText().equals("删除")) {
                StringBuilder strings = new StringBuilder();
                for (ShoppingCartBean.DataBean bean : cartAdapter.getList()) {
                    if (bean.isCheck()) {
                        strings.append(bean.getScid()).append(",");
                    }
                }
                if (strings.length() > 0) {
                    // The trailing comma is trimmed: checked scids 12 and 15 build "12,15," and
                    // are sent as "12,15".
                    deleteById(strings.toString().substring(0, strings.toString().length() - 1));
                } else {
                    ToastUtil.getInstance().show(R.string.kjds_please_sel_goods);
                }
            } else {
                //获取选中的购物车数据，跳转
                selList = new ArrayList<>();
                for (ShoppingCartBean.DataBean bean : cartAdapter.getList()) {
                    if (bean.isCheck()) {
                        selList.add(bean);
                    }
                }
                // With at least one checked item, a known default address leads straight to order
                // confirmation. Otherwise a dialog asks whether to create one, and confirming
                // opens the address screen with the same selection.
                if (selList != null && selList.size() > 0) {
                    if (KJDSHomeAct.haveDefAddress) {
                        KJDSOrderSureAct.start(mActivity, selList);
                    } else {
                        DialogHelper.show(mActivity, "暂无收货地址,创建默认地址?", "确定", "取消",
                                new DialogHelper.DialogHelperCallback() {
                                    @Override
                                    public void onConfirm() {
                                        KJDSAddAddressAct.startToOrder(mActivity, selList);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                } else {
                    ToastUtil.getInstance().show(R.string.kjds_please_sel_goods);
                }
            }
        } else if (id == R.id.cb_all_select) {
            // The click has already toggled the box. Both modes copy its new state to every item
            // and redraw the list, and list mode also recomputes price and count.
            if (isEditType) {
                if (cb_all_select.isChecked()) {
                    cb_all_select.setChecked(true);
                    for (ShoppingCartBean.DataBean bean : cartAdapter.getList()) {
                        bean.setCheck(true);
                    }
                    cartAdapter.notifyDataSetChanged();
                } else {
                    cb_all_select.setChecked(false);
                    for (ShoppingCartBean.DataBean bean : cartAdapter.getList()) {
                        bean.setCheck(false);
                    }
                    cartAdapter.notifyDataSetChanged();
                }
            } else {
                if (cb_all_select.isChecked()) {
                    cb_all_select.setChecked(true);
                    for (ShoppingCartBean.DataBean bean : cartAdapter.getList()) {
                        bean.setCheck(true);
                    }
                    cartAdapter.notifyDataSetChanged();
                    refreData();
                } else {
                    cb_all_select.setChecked(false);
                    for (ShoppingCartBean.DataBean bean : cartAdapter.getList()) {
                        bean.setCheck(false);
                    }
                    cartAdapter.notifyDataSetChanged();
                    refreData();
                }
            }
        } else if (id == R.id.tv_right) {
            // The toggle is driven by the label text, which changeState sets.
            if (tv_right.getText().toString().equals(getString(R.string.edit))) {
                // Edit label enters edit mode, "完成" leaves it; any other text does nothing.
                changeState(true);
            } else if (tv_right.getText().toString().equals("完成")) {
                changeState(false);
            }
        } else if (id == R.id.bt_go_to_home) {
            // Returns to the home activity, clearing activities above it, with position 0 passed
            // as an extra.
            Intent intent = new Intent(mActivity, KJDSHomeAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("position", 0);
            startActivity(intent);
        } else if (id == R.id.btn_sign_in_up) {
            KJDSHomeAct.toLogin(getActivity());
        }
    }

    /**
     * 切换编辑状态
     *
     * @param isEditType true 切换为编辑模式, false 切换为列表模式
     */
    private void changeState(boolean isEditType) {
        // Entering edit mode hides the price and relabels the settlement button "删除", which
        // onClick checks. Leaving it has no explicit label reset; refreData rewrites that button
        // with the formatted count and shows the price again.
        if (isEditType) {
            cartAdapter.setEditType(true);
            this.isEditType = true;
            tv_right.setText("完成");
            tv_commit_count.setText("删除");
            tv_price.setVisibility(View.GONE);
        } else {
            this.isEditType = false;
            cartAdapter.setEditType(false);
            tv_right.setText(R.string.edit);
            tv_price.setVisibility(View.VISIBLE);
            refreData();
        }
    }

    //刷新价格数量
    private void refreData() {
        // Both labels are computed from the adapter's current list, and getCount also syncs the
        // select-all box as a side effect.
        tv_price.setText(String.format(getResources().getString(R.string.price_total), getPrice(cartAdapter.getList())));
        tv_commit_count.setText(String.format(getResources().getString(R.string.go_to_settlement), getCount(cartAdapter.getList())));
    }

    //计算选中商品的总价
    private Double getPrice(List<ShoppingCartBean.DataBean> datas) {
        double price = 0;
        for (ShoppingCartBean.DataBean bean : datas) {
            if (bean.isCheck()) {//判断选中状态
                // Price and quantity are strings parsed per checked item: price "12.5" with num
                // "2" adds 25.0; a non-numeric string throws NumberFormatException.
                price += Double.parseDouble(bean.getPrice()) * Double.parseDouble(bean.getNum());
            }
        }
        return price;
    }

    private int getCount(List<ShoppingCartBean.DataBean> datas) {
        int count = 0;
        for (ShoppingCartBean.DataBean bean : datas) {
            if (bean.isCheck()) {
                count++;
            }
        }
        // An empty list gives count 0 equal to size 0, so the select-all box ends up checked;
        // refreshCheckBox behaves the same way.
        if (count == datas.size()) {
            cb_all_select.setChecked(true);// 当数据长度等于选择的长度时设置为全选
        } else {
            cb_all_select.setChecked(false);
        }
        return count;
    }

    /**
     * Same select-all sync as getCount but without touching labels, for edit mode where the price
     * is hidden and the button reads "删除".
     */
    private void refreshCheckBox(List<ShoppingCartBean.DataBean> datas) {
        int count = 0;
        for (ShoppingCartBean.DataBean bean : datas) {
            if (bean.isCheck()) {
                count++;
            }
        }
        if (count == datas.size()) {
            cb_all_select.setChecked(true);// 当数据长度等于选择的长度时设置为全选
        } else {
            cb_all_select.setChecked(false);
        }
    }

    /**
     * View states for showView.
     */
    private final int NORMAL = 1;
    private final int NEEDLOGIN = 2;
    private final int NODATA = 3;

    //初始化View显示
    private void showView(int state) {
        if (state == NORMAL) {
            layout_nologin.setVisibility(View.GONE);
            empty_view.setVisibility(View.GONE);
            content_view.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        } else if (state == NODATA) {
            layout_nologin.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
            content_view.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        } else if (state == NEEDLOGIN) {
            layout_nologin.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.GONE);
            empty_view.setVisibility(View.GONE);
            content_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onEvent(BaseEventCenter eventCenter) {
        super.onEvent(eventCenter);
        // After an add-to-cart or login event the content is shown first, then reloaded without
        // restoring checks; a failed or empty fetch switches to the empty view again.
        if (eventCenter.type == KJDSEventCenter.KJDS_EVENT_ADD_CARD || eventCenter.type == KJDSEventCenter.KJDS_EVENT_LOGIN) {
            showView(NORMAL);
            getData(false);
        }
    }
}
