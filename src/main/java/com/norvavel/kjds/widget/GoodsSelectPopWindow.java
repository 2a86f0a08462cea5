/*
 * Shows a bottom popup where the user picks one value per product spec kind and a quantity, then
 * either posts an add-to-cart request or builds a one-item order list for immediate purchase.
 * show() inflates and binds every view, fills the nested adapter with the spec rows, optionally
 * restores an earlier space-separated selection, and sets up the maps that all later clicks read,
 * so it must run before any click is handled. Each tag tap flows from the adapter into
 * goodsSelectMap (spec kind to spec id), checkMap (spec kind to selected count) and the adapter's
 * typeMap (row position to value text). The chosen ids, joined by commas in attribute order, are
 * matched against the bean's attr_price entries to show price and stock and to find the SKU id.
 * The host activity's window is dimmed while the popup is up and restored on dismiss.
 */
package com.norvavel.kjds.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.activity.KJDSOrderSureAct;
import com.norvavel.kjds.bean.BaseResponse;
import com.norvavel.kjds.bean.GoodsDetailBean;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * name:选择商品类别弹窗
 */
public class GoodsSelectPopWindow implements View.OnClickListener, QuantityChooseView.OnAmountChangeListener {


    /**
     * Window modes for show(): CHOOSE_TYPE shows both the buy-now and add-to-cart buttons, while
     * the other two show only the single commit button, whose action is fixed by the mode.
     */
    public static final int CHOOSE_TYPE = 1;
    public static final int BUY_TYPE_BUYNOW = 2;
    public static final int BUY_TYPE_ADDSHOPCART = 3;

    /**
     * Host activity, used as the context for inflation, resources and requests, and for its
     * window, which is dimmed behind the popup.
     */
    private Activity context;
    private PopupWindow mPopWindow;
    private View mView;

    private Button bt_commit;
    private Button bt_immediately_buy;
    private Button bt_add_shopcart;
    private LinearLayout ll_buy_type;
    private RecyclerView mRecyclerView;

    private QuantityChooseView chooseView;//数量选择
    private ImageView iv_del_window;
    private TextView tv_goods_price;
    private TextView tv_inventory;
    private ImageView iv_goods_pic;
    private TextView tv_type_tips;
    private GoodsDetailBean bean;

    private int goodsCount = 1;
    /**
     * Mode saved by show(); onClick reads it to decide what the single commit button does.
     */
    private int clickType;
    private GoodsSelectAdapter mAdapter;
    /**
     * Spec kind name to chosen spec id, kept in insertion order; it is recreated on every show().
     */
    private LinkedHashMap<String, String> goodsSelectMap;
    /**
     * Spec kind name to the number of tags selected in that row, as reported by the flow layout;
     * isCheckAll treats a missing or zero entry as not chosen.
     */
    private LinkedHashMap<String, Integer> checkMap;


    private boolean isCheckAll = false;
    private OnDialogClickListener onDialogClickListener;


    public GoodsSelectPopWindow(Activity context) {
        this.context = context;
    }

    /**
     * 显示
     *
     * @param parent  父布局
     * @param type    窗口类型
     * @param saveAtt 保存的选中规格，以空格分开
     */
    public GoodsSelectPopWindow show(View parent, int type, GoodsDetailBean bean, String saveAtt) {
        // The bean is kept for the later click handlers; pics.get(0) below expects it to have at
        // least one picture.
        this.bean = bean;
        mView = LayoutInflater.from(context).inflate(R.layout.popwindow_goods_select, null, false);
        bt_commit = (Button) mView.findViewById(R.id.bt_commit);
        bt_immediately_buy = (Button) mView.findViewById(R.id.bt_immediately_buy);
        bt_add_shopcart = (Button) mView.findViewById(R.id.bt_add_shopcart);
        ll_buy_type = (LinearLayout) mView.findViewById(R.id.ll_buy_type);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_goods_select);
        chooseView = (QuantityChooseView) mView.findViewById(R.id.qt_chooseCountView);

        tv_goods_price = (TextView) mView.findViewById(R.id.tv_goods_price);
        tv_inventory = (TextView) mView.findViewById(R.id.tv_inventory);
        iv_del_window = (ImageView) mView.findViewById(R.id.iv_del_window);
        tv_type_tips = (TextView) mView.findViewById(R.id.tv_type_tips);
        iv_goods_pic = (ImageView) mView.findViewById(R.id.iv_goods_pic);

        iv_del_window.setOnClickListener(this);
        tv_goods_price.setText(bean.getPrice());
        tv_inventory.setText(String.format(context.getResources().getString(R.string.inventory), bean.getStock()));
        // Builds a hint from every spec kind, each followed by a space, so kinds "Color" and
        // "Size" give "Color Size ".
        StringBuilder tip = new StringBuilder();
        for (int i = 0; i < bean.getAttr().size(); i++) {
            tip.append(bean.getAttr().get(i).getSpec_kind());
            tip.append(" ");
        }
        tv_type_tips.setText(String.format(context.getResources().getString(R.string.choose_type),tip.toString()));
        ImageLoaderImpl.getInstance().displayRound(context, bean.getPics().get(0), iv_goods_pic, 8);

        mAdapter = new GoodsSelectAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        // Data is set before restoreData so the rows exist when the restored values are bound.
        mAdapter.setData(bean.getAttr());

        // saveAtt holds one value per attribute row, in row order, separated by single spaces; the
        // placeholder label means nothing was chosen before.
        if (saveAtt != null && !saveAtt.equals("选择规格")) {
            String[] saveTypeAtt = saveAtt.split(" ");
            mAdapter.restoreData(saveTypeAtt);
        }


        // Quantity starts at 1 and is capped by the total stock; a non-numeric stock string only
        // logs and leaves the cap unchanged.
        chooseView.setAmount(1);
        try {
            chooseView.setGoods_storage(Integer.parseInt(bean.getStock()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A type other than the three constants shows neither button set.
        clickType = type;
        if (type == BUY_TYPE_BUYNOW || type == BUY_TYPE_ADDSHOPCART) {
            bt_commit.setVisibility(View.VISIBLE);
            bt_commit.setOnClickListener(this);
        } else if (type == CHOOSE_TYPE) {
            ll_buy_type.setVisibility(View.VISIBLE);
            bt_immediately_buy.setOnClickListener(this);
            bt_add_shopcart.setOnClickListener(this);
        }

        // A focusable, full-width window; the activity is dimmed to half alpha here and set back
        // to full alpha by the dismiss listener below.
        mPopWindow = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        changeWindowAlfa(0.5f);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setTouchable(true);
        mPopWindow.setAnimationStyle(R.style.animTranslate);
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GoodsSelectPopWindow.this.changeWindowAlfa(1f);
            }
        });

        //存放选中的规格种类和规格ID
        goodsSelectMap = new LinkedHashMap<>();

        mAdapter.setOnTagClickListener(new GoodsSelectAdapter.OnTagClickListener() {

            @Override
            public void onTagClick(String key, String value) {
                // A new tap in the same kind overwrites the earlier id, so the map holds at most
                // one id per spec kind.
                goodsSelectMap.put(key, value);
                refreshPriceAndStock(goodsSelectMap, bean);
            }
        });
        //判断是否选中
        checkMap = new LinkedHashMap<>();

        mAdapter.setIsTagClick(new GoodsSelectAdapter.isTagClick() {
            @Override
            public void isTagClick(String key, int count) {
                // count is the size of the row's selection set, so deselecting a tag records 0.
                checkMap.put(key, count);
            }
        });

        return this;
    }

    /**
     * 根据选择刷新价格和库存
     */
    private void refreshPriceAndStock(LinkedHashMap<String, String> map, GoodsDetailBean bean) {

        // Ids are joined in the bean's attribute order, not tap order: colour id "12" and size id
        // "34" give "12,34" whichever was tapped first.
        StringBuilder attr = new StringBuilder();
        List<GoodsDetailBean.AttrBean> attrs = bean.getAttr();
        for (GoodsDetailBean.AttrBean goodsAttrVal : attrs) {
            if (map.get(goodsAttrVal.getSpec_kind()) != null) {
                attr.append(map.get(goodsAttrVal.getSpec_kind()));
                attr.append(",");
            }
        }
        if (attr.toString()!=null){
            // Drops the trailing comma so the string can be compared with each entry's aids.
            String aids = attr.toString().substring(0, attr.toString().length() - 1);
            List<GoodsDetailBean.AttrPriceBean> attrGoodsInfo = bean.getAttr_price();
            for (GoodsDetailBean.AttrPriceBean goodsInfo : attrGoodsInfo) {

                // On a match the tips, price, stock text and quantity cap are updated; with no
                // match the display keeps its previous values.
                if (goodsInfo.getAids().equals(aids)) {
                    tv_type_tips.setText(getAttrs());
                    tv_goods_price.setText(goodsInfo.getPrice());
                    tv_inventory.setText(String.format(context.getResources().getString(R.string.inventory), goodsInfo.getStock()));
                    try {
                        chooseView.setGoods_storage(Integer.parseInt(goodsInfo.getStock()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets alpha on the whole activity window, not on the popup.
     */
    void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alfa;
        context.getWindow().setAttributes(lp);
    }

    /**
     * 判断是否全部完成选择规格
     */
    private boolean isCheckAll() {
        // Every attribute kind needs a checkMap entry above zero; the first missing or zero entry
        // yields false.
        isCheckAll = true;
        if (checkMap == null) {
            return false;
        }
        for (GoodsDetailBean.AttrBean goodsSpecRoot : bean.getAttr()) {
            if (checkMap.get(goodsSpecRoot.getSpec_kind()) == null) {
                return false;
            } else if (checkMap.get(goodsSpecRoot.getSpec_kind()) == 0) {
                //如果有没有选中的项目
                return false;
            }
        }
        return isCheckAll;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The commit button's action depends on the mode saved in show(); the other two buttons
        // act directly.
        if (id == R.id.bt_commit) {
            if (clickType == BUY_TYPE_BUYNOW) {
                immediatelyToBuy();
            } else if (clickType == BUY_TYPE_ADDSHOPCART) {
                add_shopCart();
            }
        } else if (id == R.id.bt_immediately_buy) {
            immediatelyToBuy();
        } else if (id == R.id.bt_add_shopcart) {
            add_shopCart();
        } else if (id == R.id.iv_del_window) {
            // Closing still reports the selection to the host when every kind is chosen, so the
            // host can keep it.
            if (isCheckAll()) {
                CallbackChooseType();
            }
            mPopWindow.dismiss();
        }
    }

    /**
     * 加入购物车
     */
    private void add_shopCart() {
        // A product with specs needs a resolved SKU id, and getPid has already shown a toast when
        // it returns empty; a product without specs sends "0" as pid. The selection is reported
        // right after the request is sent, before its result arrives.
        if (bean.getAttr() != null && bean.getAttr().size() > 0) {
            String pid = getPid();
            if (StringUtil.isEmpty(pid)) {
                return;
            }
            addToShopCart(pid, bean.getId(), chooseView.getAmount());
            CallbackChooseType();
        } else {
            addToShopCart("0", bean.getId(), chooseView.getAmount());
            CallbackChooseType();
        }
    }

    //回调选择信息
    private void CallbackChooseType() {
        // Reports only when at least one row has a pick and a listener is set; a non-numeric
        // quantity string is logged and the report is skipped.
        if (mAdapter.getType() != null && onDialogClickListener != null) {
            try {
                onDialogClickListener.getType(mAdapter.getType(), Integer.parseInt(chooseView.getAmount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAmountChange(View view, int amount) {
        // Keeps the latest amount reported by the quantity view.
        goodsCount = amount;
    }


    /**
     * 获取PID
     */
    public String getPid() {
        //商品规格属性ID
        String goods_pid = null;
        //确定选择
        if (isCheckAll()) {
            // Builds the same comma-joined id string as refreshPriceAndStock and returns the id of
            // the first attr_price entry whose aids equals it, or null when none matches.
            StringBuilder attr = new StringBuilder();
            List<GoodsDetailBean.AttrBean> attrs = bean.getAttr();
            for (GoodsDetailBean.AttrBean goodsAttrVal : attrs) {
                if (goodsSelectMap.get(goodsAttrVal.getSpec_kind()) != null) {
                    attr.append(goodsSelectMap.get(goodsAttrVal.getSpec_kind()));
                    attr.append(",");
                }
            }
            if (attr.toString()!=null){
                String aids = attr.toString().substring(0, attr.toString().length() - 1);
                List<GoodsDetailBean.AttrPriceBean> attrGoodsInfo = bean.getAttr_price();
                for (GoodsDetailBean.AttrPriceBean goodsInfo : attrGoodsInfo) {

                    if (goodsInfo.getAids().equals(aids)) {
                        goods_pid = goodsInfo.getId();
                        break;
                    }else {
                        goods_pid = null;
                    }
                }
            }else {
                ToastUtil.getInstance().show("参数有误");
            }
        } else {
            // Incomplete selection: a toast is shown and null is returned.
            ToastUtil.getInstance().show("请完善商品种类信息");
            goods_pid = null;
        }
        return goods_pid;
    }

    //获取属性
    private String getAttrs() {
        // typeMap is read by integer keys 0 to size-1, which are row positions, so values come out
        // in row order: {0:"Red", 1:"XL"} gives "Red XL ", the same space-separated form show()
        // restores from.
        Set<Integer> set = mAdapter.getType().keySet();
        StringBuilder attrs = new StringBuilder();
        for (int i = 0; i < set.size(); i++) {
            attrs.append(mAdapter.getType().get(i));
            attrs.append(" ");
        }
        return attrs.toString();
    }

    /**
     * 加入购物车网络请求
     */
    private void addToShopCart(String pid, String gid, String num) {
        // Posts the user token, SKU id, goods id and quantity. On code 200 it shows a toast, posts
        // cart-changed and cart-size events on the default EventBus and closes the popup; any
        // other code does nothing.
        HttpManager.post(context)
                .url(KjdsAPI.ADDSHOPCART)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("pid", pid)
                .addParams("gid", gid)
                .addParams("num", num)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse result) {
                        if (result.getCode() == 200) {
                            ToastUtil.getInstance().show("加入购物车成功");
                            EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_ADD_CARD));
                            EventBus.getDefault().post(KJDSEventCenter.create(KJDSEventCenter.KJDS_EVENT_CARD_SIZE));
                            mPopWindow.dismiss();
                        }
                    }
                });
    }

    //直接购买
    @SuppressLint("DefaultLocale")
    private void immediatelyToBuy() {
        // Builds a one-item list in the cart's item format so the order screen can take it like
        // cart items; the price comes from the displayed text, which reflects the last matched
        // SKU.
        List<ShoppingCartBean.DataBean> skuBeanList = new ArrayList<>();
        ShoppingCartBean.DataBean goodsSkuBean = new ShoppingCartBean.DataBean();
        goodsSkuBean.setScid("");
        goodsSkuBean.setId(bean.getId());
        goodsSkuBean.setTitle(bean.getTitle());
        goodsSkuBean.setPics(bean.getPics());
        goodsSkuBean.setPrice(tv_goods_price.getText().toString());
        goodsSkuBean.setNum(chooseView.getAmount());
        if (bean.getAttr() != null && bean.getAttr().size() > 0) {
            // Returns early when no SKU matches; getPid has already shown the reason.
            if (StringUtil.isEmpty(getPid())) {
                return;
            }
            goodsSkuBean.setPid(getPid());
            goodsSkuBean.setAttrs(getAttrs());
        } else {
            goodsSkuBean.setPid("0");
            goodsSkuBean.setAttrs("");
        }
        skuBeanList.add(goodsSkuBean);

        // With a default address the order confirm screen opens and the popup stays up; otherwise
        // the popup closes and the host receives the list.
        if (KJDSHomeAct.haveDefAddress) {
            KJDSOrderSureAct.start(context, skuBeanList);
        } else {
            mPopWindow.dismiss();
            if (onDialogClickListener != null) {
                onDialogClickListener.onNoDefAddress(skuBeanList);
            }
        }
    }

    /**
     * Host callbacks: getType receives the row position to chosen value map and the quantity;
     * onNoDefAddress receives the order list when no default address exists.
     */
    public interface OnDialogClickListener {
        void getType(LinkedHashMap<Integer, String> type, int count);

        void onNoDefAddress(List<ShoppingCartBean.DataBean> skuBeanList);
    }

    public void setOnDialogClickListener(OnDialogClickListener mOnDialogClickListener) {
        onDialogClickListener = mOnDialogClickListener;
    }

    /**
     * 规格种类的adapter
     */
    private static class GoodsSelectAdapter extends RecyclerView.Adapter<GoodsSelectAdapter.GoodsSelectHolder> {
        /**
         * Receives the kind and spec id of each tapped or restored tag.
         */
        private OnTagClickListener listener;
        private isTagClick tagClick;

        /**
         * Row position to chosen value text; getType returns null while it is empty.
         */
        final LinkedHashMap<Integer, String> typeMap = new LinkedHashMap<>();
        private Context mContext;
        private List<GoodsDetailBean.AttrBean> mData;
        /**
         * Restored values, indexed by row position.
         */
        private String[] saveTypeAtt;
        private TagAdapter tagAdapter;

        public GoodsSelectAdapter() {
        }

        //初始化
        public void setData(List<GoodsDetailBean.AttrBean> data) {
            mData = data;
            notifyDataSetChanged();
        }

        //恢复上一次选择
        public void restoreData(String[] saveAtt) {
            this.saveTypeAtt = saveAtt;
            notifyDataSetChanged();
        }


        public LinkedHashMap<Integer, String> getType() {
            if (typeMap.keySet().size() == 0) {
                return null;
            } else {
                return typeMap;
            }
        }

        @NonNull
        @Override
        public GoodsSelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Kept for inflating tag views in getView.
            mContext = parent.getContext();
            return new GoodsSelectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_select, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsSelectHolder holder, int position) {
            // Copied into a final local so the listeners below can use the row position.
            final int adapterPos = position;
            final GoodsDetailBean.AttrBean bean = mData.get(position);
            holder.tv_Goods_type.setText(bean.getSpec_kind());

            final List<GoodsDetailBean.AttrBean.SpecBean> specBeans = mData.get(position).getSpec();
            tagAdapter = new TagAdapter<GoodsDetailBean.AttrBean.SpecBean>(specBeans) {
                @Override
                public View getView(FlowLayout parent, int position, GoodsDetailBean.AttrBean.SpecBean o) {
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_goods_select_type, holder.mFlowlayout, false);
                    tv.setText(o.getAvalue());
                    return tv;
                }
            };
            holder.mFlowlayout.setAdapter(tagAdapter);
            // For a restored row, the tag whose value equals saveTypeAtt[position] is pre-selected
            // and reported to both callbacks and typeMap as if it were tapped, so both listeners
            // must already be set.
            if (saveTypeAtt != null) {
                for (int i = 0; i < mData.get(position).getSpec().size(); i++) {
                    if (saveTypeAtt[position].equals(mData.get(position).getSpec().get(i).getAvalue())) {
                        tagAdapter.setSelectedList(i);
                        tagClick.isTagClick(bean.getSpec_kind(), 1);
                        typeMap.put(adapterPos, specBeans.get(i).getAvalue());
                        listener.onTagClick(bean.getSpec_kind(), specBeans.get(i).getId());
                    }
                }

            }
            // Called with the row's current selection set, so the count drops to 0 after a
            // deselect.
            holder.mFlowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                @Override
                public void onSelected(Set<Integer> selectPosSet) {
                    tagClick.isTagClick(bean.getSpec_kind(), selectPosSet.size());
                }
            });

            holder.mFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Records the value text for getType and getAttrs, and the spec id for
                    // goodsSelectMap; returning true marks the click as handled.
                    typeMap.put(adapterPos, specBeans.get(position).getAvalue());
                    listener.onTagClick(bean.getSpec_kind(), specBeans.get(position).getId());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        class GoodsSelectHolder extends RecyclerView.ViewHolder {
            TextView tv_Goods_type;
            TagFlowLayout mFlowlayout;

            public GoodsSelectHolder(@NonNull View itemView) {
                super(itemView);
                tv_Goods_type = (TextView) itemView.findViewById(R.id.tv_Goods_type);
                mFlowlayout = (TagFlowLayout) itemView.findViewById(R.id.id_flowlayout);
            }
        }

        //监听是否点击
        public void setIsTagClick(isTagClick click) {
            tagClick = click;
        }

        public interface isTagClick {
            public void isTagClick(String key, int allCount);
        }

        public void setOnTagClickListener(OnTagClickListener listener) {
            this.listener = listener;
        }

        public interface OnTagClickListener {

            void onTagClick(String key, String value);
        }
    }


}
