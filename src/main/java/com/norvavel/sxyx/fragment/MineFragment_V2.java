/*
 * Shows the personal-center screen: a header with the cached user's name, avatar, order, funds and
 * collection counts, settlement quota and balance, above a four-column grid of feature icons
 * grouped under title rows. getMyHabit fetches the icon groups and flattens them into two lists:
 * every group and icon for edit mode, and only groups with selected icons for normal display. A
 * title row's edit button switches the adapter to the full list, icon taps toggle is_select, and a
 * second tap on that button posts all selections through editHabit and reloads. Outside edit mode
 * an icon tap opens an activity from map, one of several hard-coded screens, or a URL or external
 * app. The cached UserInfo object is shared state: its token field is overwritten by the order,
 * balance and settlement paths before each one uses it.
 */
package com.norvavel.sxyx.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.activity.KDBHomeActivity;
import com.norvavel.kdb.activity.yxsc.SCHomeAct;
import com.norvavel.kdb.bean.BalanceBean;
import com.norvavel.kdb.bean.KdbUserInfo;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.sxt.activity.SXTHomeAct;
import com.norvavel.sxt.activity.SettlementAct;
import com.norvavel.sxt.bean.QuotasResponse;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.ImageActivity;
import com.norvavel.sxyx.activity.home.PublishHeadLineActivity;
import com.norvavel.sxyx.activity.home.PublishVideoHeadLineActivity;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.activity.mine.CorporateCertificationActivity;
import com.norvavel.sxyx.activity.mine.CustomerServiceActivity;
import com.norvavel.sxyx.activity.mine.ExchangeActivity;
import com.norvavel.sxyx.activity.mine.GoodsManageActivity;
import com.norvavel.sxyx.activity.mine.LogisticsActivity;
import com.norvavel.sxyx.activity.mine.ManagementPublishActivity;
import com.norvavel.sxyx.activity.mine.MyDemandActivity;
import com.norvavel.sxyx.activity.mine.MyFavouriteActivity;
import com.norvavel.sxyx.activity.mine.MyOrderActivity;
import com.norvavel.sxyx.activity.mine.MyServiceActivity;
import com.norvavel.sxyx.activity.mine.MyServiceDemandActivity;
import com.norvavel.sxyx.activity.mine.MySupplyActivity;
import com.norvavel.sxyx.activity.mine.MyWalletActivity;
import com.norvavel.sxyx.activity.mine.PersonInformationActivity;
import com.norvavel.sxyx.activity.mine.PurchaseContractListActivity;
import com.norvavel.sxyx.activity.mine.SettingActivity;
import com.norvavel.sxyx.activity.mine.StatisticsActivity;
import com.norvavel.sxyx.activity.mine.SupplyContractListActivity;
import com.norvavel.sxyx.activity.mine.mypurchase.MyPurchaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.InitResponse;
import com.norvavel.sxyx.bean.LoginResponse;
import com.norvavel.sxyx.bean.MyIconNewResponse;
import com.norvavel.sxyx.bean.StatisticResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.dialog.ChoosePopupWindow;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心首页
 */

public class MineFragment_V2 extends BaseFragment implements View.OnClickListener {

    /**
     * Header views, looked up once in initHeadView and later filled by setHeadMessage,
     * getCurrentIdentityMessage, getQuotas and getBalance.
     */
    private TextView tv_name;
    private TextView tv_collection_count;
    private TextView tv_order_count;
    private TextView tv_dunds_count;
    private TextView tv_quota;
    private TextView tv_balance_count;

    private ImageView iv_head;
    private FixPtrFrameLayout ptrFrameLayout;
    private ChoosePopupWindow popupWindow;
    private List<String> choose;

    private MineAdapter adapter;

    private List<MyIconNewResponse.MyIcon> iconList;
    /**
     * Raw list that mixes the UserInfo placeholder, MyIcon group headers and MyIconInfo items in
     * display order, with unselected items kept, so edit mode can show and submit every icon.
     */
    private List iconInfoList_all;//用于保存、提交编辑过的信息
    /**
     * icon_id values whose is_select cannot be toggled in edit mode; a tap on one only shows a
     * toast.
     */
    private List<String> white_list;//不允许编辑的icon_id
    /**
     * elapsedRealtime of the last onStart that passed the 5-second gate; it starts at 0, so the
     * first visible onStart always passes.
     */
    private long last;
    private final String PHONE = "4000-000-000";

    /**
     * Maps an icon_id to the activity opened when that icon is tapped outside edit mode; ids not
     * in the map fall through to the special cases in ViewHolder.onClick.
     */
    private Map<String,Class> map = new HashMap<>();
    /**
     * Latest value passed to onVisibleChange; onStart checks it so the timed user refresh runs
     * only while the fragment is visible.
     */
    private boolean isVisible;

    /**
     * Uses an empty argument bundle; the fragment reads no arguments.
     */
    public static MineFragment_V2 newInstance() {
        Bundle args = new Bundle();
        MineFragment_V2 fragment = new MineFragment_V2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mine_v2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeadView();
        // The header views must be bound first, because initHeadView calls setHeadMessage and the
        // fetches below write into those views.
        RecyclerView recyclerView = (RecyclerView) $(R.id.rv_statistics);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        // Four spans per row: position 0 and title rows take all 4 spans, while each MyIconInfo
        // takes 1, so icons lay out four to a row under their title.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position == 0) {
                    return 4;
                }
                // Reads adapter.list directly, so it relies on the same list that getItemViewType
                // uses; an icon entry gives 1, anything else gives a full row.
                if(adapter.list.get(position) instanceof MyIconNewResponse.MyIconInfo) {
                    return 1;
                }
                return 4;
            }
        });
        // With no item animator, changes such as notifyItemChanged redraw in place and do not
        // fade.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(manager);
        adapter = new MineAdapter();
        recyclerView.setAdapter(adapter);

        // Rebuilt on every onViewCreated, so the list does not grow when the view is recreated.
        white_list = new ArrayList<>();
        white_list.add("11");//咨询客服
        white_list.add("14");//设置
        white_list.add("15");//我的收藏

        // Ids 5, 6, 11, 24 and 25 are left out on purpose so that onClick reaches their special
        // branches; 14 and 15 are present here, so the map wins for them.
        map.put("1",MySupplyActivity.class);//我的供应
        map.put("2",PurchaseContractListActivity.class);//采购合同
        map.put("3",SupplyContractListActivity.class);//供应合同
        map.put("4",StatisticsActivity.class);//我的统计
        map.put("7",GoodsManageActivity.class);//商品管理
        map.put("8",MyDemandActivity.class);//我的需求
        map.put("9",LogisticsActivity.class);//物流
        map.put("10",MyPurchaseActivity.class);//我的采购
        map.put("12",MyServiceDemandActivity.class);//我的服务需求
        map.put("13",MyServiceActivity.class);//我的服务
        map.put("14",SettingActivity.class);//设置
        map.put("15",MyFavouriteActivity.class);//我的收藏
        map.put("17",ExchangeActivity.class);//充值
        map.put("21",KDBHomeActivity.class);//开单宝
        map.put("22",ManagementPublishActivity.class);//管理发布
        map.put("23",SXTHomeAct.class);//首页跳转我的信用额度（结算单）

        // Pull-to-refresh header; it is also registered as a UI handler so that it follows the
        // pull and release states of the layout.
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setPadding(0,20,0,20);
        header.initWithString("SHOPAPP");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A refresh can start only while the zero-height Space at position 0 is attached,
                // meaning the list is scrolled to its top; MineAdapter updates isTop on attach and
                // detach.
                return adapter.isTop;
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Both requests call loading(false) and getMyHabit also calls refreshComplete, so
                // the pull header is released when the icon request ends, whatever its outcome.
                loading(true);
                getMyHabit();
                getCurrentIdentityMessage();
            }
        });

        // First load when the view is created; onVisibleChange loads icons again only when
        // iconList is still empty.
        getMyHabit();
        getCurrentIdentityMessage();
    }

    private void initHeadView() {
        tv_quota = (TextView) $(R.id.tv_quota);
        tv_name = (TextView) $(R.id.tv_name);
        iv_head = (ImageView) $(R.id.iv_head);
        tv_order_count = (TextView) $(R.id.tv_order_count);
        tv_dunds_count = (TextView) $(R.id.tv_dunds_count);
        tv_balance_count = (TextView) $(R.id.tv_balance_count);
        tv_collection_count = (TextView) $(R.id.tv_collection_count);
        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        $(R.id.ll_order).setOnClickListener(this);
        $(R.id.ll_funds).setOnClickListener(this);
        $(R.id.ll_collection).setOnClickListener(this);
        $(R.id.ll_wallet).setOnClickListener(this);
        $(R.id.tv_quota).setOnClickListener(this);
        setHeadMessage();
    }

    /**
     * Reads the cached user each time, so it shows whatever refreshUserInfo or other screens last
     * stored; onEvent calls it after name or avatar events.
     */
    public void setHeadMessage() {
        LoginResponse.UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if(AppApplication.isLogin()) {
            tv_name.setText(userInfo.username);
            String userheadPictureurl = userInfo.userheadPictureurl;
            ImageLoaderImpl.getInstance().displayCircle(userheadPictureurl,iv_head,R.mipmap.iv_head);
        } else {
            tv_name.setText(R.string.sign_in_up);
            ImageLoaderImpl.getInstance().displayCircle(R.mipmap.iv_head,iv_head);
        }
    }

    @Override
    public void onClick(View v) {
        // Every header tap by a signed-out user opens login instead of its target.
        if(!AppApplication.isLogin()) {
            LoginActivity.start(getContext(), true);
            return ;
        }
        switch (v.getId()) {
            case R.id.iv_head://头像预览
                // The preview takes a list of URLs and a start index; here the list has the single
                // avatar URL at index 0.
                ArrayList<String> list = new ArrayList<>();
                list.add(UserInfoCache.getInstance().getUserInfo().userheadPictureurl);
                ImagePreviewFragment.newInstance(list,0).show(getChildFragmentManager(),"head");
                break;
            case R.id.tv_name://个人信息
                PersonInformationActivity.start(getContext());
                break;
            case R.id.ll_order://我的订单
                // Does not open orders directly: getToken(false) first swaps in the KDB token and
                // then opens MyOrderActivity from its callback.
                getToken(false);
                break;
            case R.id.ll_funds://我的余额
                ExchangeActivity.start(getContext());
                break;
            case R.id.ll_wallet://我的钱包
                MyWalletActivity.start(getContext());
                break;
            case R.id.ll_collection://我的收藏
                MyFavouriteActivity.start(getContext());
                break;
            case R.id.tv_quota://进入结算单
                // The settlement screen reads the token field, so the user-center token is copied
                // over any KDB token that getToken stored earlier.
                UserInfoCache.getInstance().getUserInfo().token = UserInfoCache.getInstance().getUserInfo().userCenterToken;
                SettlementAct.start(getContext());
                break;
        }
    }

    /***
     * 获取开单宝token
     * @param isShow 是否获取余额（否则进入我的订单）
     */
    private void getToken(final boolean isShow) {
        // Exchanges the user-center token for a KDB token in the query string, then either loads
        // the balance (isShow true) or opens orders (isShow false) in the OkHttp callback.
        String s = String.format("%s?token=%s", KdbAPI.GETTOKEN, UserInfoCache.getInstance().getUserInfo().userCenterToken);
        Request request = new Request.Builder().url(s).get().build();
        HttpManager.getInstance().mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                loading(false);
                try {
                    // A null or non-2xx response ends here silently; loading(false) has already
                    // run, so nothing is left spinning.
                    if (response == null || !response.isSuccessful())
                        return;
                    String result = response.body().string();
                    KdbUserInfo kdbUserInfo = HttpManager.getInstance().parse(result, KdbUserInfo.class);
                    // The cached token is replaced only when the reply has a non-empty token;
                    // otherwise the previous value, possibly the user-center token, stays in use.
                    if(!StringUtil.isEmpty(kdbUserInfo.token)) {
                        UserInfoCache.getInstance().getUserInfo().token = kdbUserInfo.token;
                    }
                    // The balance request must come after the token swap above, because getBalance
                    // reads the token field that was just written.
                    if(isShow) {
                        getBalance();
                    } else {
                        MyOrderActivity.start(getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /***
     * 获取开单宝余额
     */
    private void getBalance() {
        // Uses the cached token field, so it must run after getToken has stored the KDB token;
        // onVisible keeps that order by calling getToken(true).
        String s = String.format("%s?token=%s", KdbAPI.GETUSERCURRENCY, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(s, new HttpManager.ResponseCallbackWrapper<BalanceBean>() {

            @Override
            public void onSuccess(BalanceBean result) {
                // Errors and failures leave the balance view unchanged and show nothing.
                if (result == null)
                    return;
                tv_balance_count.setText(result.getMoney());
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        this.isVisible = isVisible;
        // Icons are fetched on becoming visible only if none are loaded yet, for example after an
        // earlier failure; once loaded, a pull-to-refresh is needed to reload them.
        if(isVisible && (iconList == null || iconList.size() == 0)) {
            loading(true);
            getMyHabit();
        }
    }

    /**
     * Runs each time the base class reports the fragment visible: counts and quota reload, and the
     * balance is fetched through the token swap.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        getCurrentIdentityMessage();
        getToken(true);//开单宝余额
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isVisible) {
            // Two thresholds: past 5 s, last is reset; past 30 s and signed in, the user is also
            // refreshed. With last at 10000 and now at 40001, the gap is 30001, so both happen;
            // with a gap of 20000, last moves to now without a refresh, which restarts the 30 s
            // window.
            long now = SystemClock.elapsedRealtime();
            if((now - last) > 5000) {
                if((now - last) > (1000 * 30) && AppApplication.isLogin()) {
                    refreshUserInfo();//更新个人信息
                }
                last = now;
            }
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Both events only redraw the header from the cache; the icon grid is not rebuilt.
     */
    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        if(eventCenter.type == EventCenter.EVENT_UPDATE_USERNAME) {
            setHeadMessage();
        }
        if(eventCenter.type == EventCenter.EVENT_REFRESH_HEAD) {
            setHeadMessage();
        }
    }

    /**
     * Shows one flat list with three row kinds: a Space at position 0, MyIcon title rows and
     * MyIconInfo icon cells. setData replaces the list wholesale, and the edit flag changes how
     * every row binds.
     */
    private class MineAdapter extends RecyclerView.Adapter<VH> {

        /**
         * Changed only by edit(); it takes effect on the next bind, so callers follow it with
         * setData or a rebind.
         */
        private boolean edit;//是否处于编辑状态
        private List list;
        /**
         * True while the position-0 Space is on screen; this is the pull-to-refresh condition.
         */
        private boolean isTop;

        /**
         * Stores the caller's list itself, so later changes to that list, such as is_select
         * toggles, show up on rebind.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void edit(boolean edit) {
            this.edit = edit;
        }

        /**
         * Position 0 is the only SpaceViewHolder, so attach and detach track whether the top of
         * the list is visible.
         */
        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            if(holder instanceof SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if(holder instanceof SpaceViewHolder) {
                isTop = false;
            }
        }

        @Override
        public int getItemCount() {
            if(list == null) return 0;
            return list.size();
        }

        /**
         * -1 is the top Space, 1 is an icon cell and 0 is a title row; position 0 is checked
         * first, so the UserInfo stored there is never inspected.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return -1;
            }
            if(list.get(position) instanceof MyIconNewResponse.MyIconInfo) {
                return 1;
            }
            return 0;
        }

        /**
         * Unknown types fall to the title layout, so any non-icon entry past position 0 is bound
         * as a MyIcon title.
         */
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == -1) {
                return new SpaceViewHolder(new Space(parent.getContext()));
            }
            if(viewType == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine, parent, false));
            }
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_title, parent, false));
        }

        /**
         * A bind with a payload does nothing; refreshUserInfo uses notifyItemChanged(0,0), so the
         * Space row is marked changed without being rebound.
         */
        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                if(payloads == null || payloads.size() == 0) {
                    onBindViewHolder(holder, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Exceptions from bindData, such as a failed cast, are printed and the row keeps its old
         * content.
         */
        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Group title row; only the first title, at adapter position 1, shows the edit button that
         * starts and finishes edit mode.
         */
        private class TitleViewHolder extends VH implements View.OnClickListener {

            TextView tv_name;
            TextView tv_edit;
            RelativeLayout rl_top;

            TitleViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) $(R.id.tv_name);
                tv_edit = (TextView) $(R.id.tv_edit);
                rl_top = (RelativeLayout) $(R.id.rl_top);
                tv_edit.setOnClickListener(this);
            }

            @Override
            public void bindData(Object object) {
                // Position 1 is the first title right under the Space, so it gets 20 px of top
                // padding and the visible edit button; later titles get 160 px to separate groups.
                int pos = getAdapterPosition();
                tv_edit.setVisibility(pos == 1 ? View.VISIBLE : View.GONE);
                if(pos == 1) {
                    rl_top.setPadding(0, 20, 0, 0);
                } else {
                    rl_top.setPadding(0, 160, 0, 0);
                }
                tv_edit.setText(edit ? R.string.complete : R.string.edit_module);
                // The entry is cast to MyIcon, so title positions must hold group objects;
                // getMyHabit adds them in that order.
                MyIconNewResponse.MyIcon myIcon = (MyIconNewResponse.MyIcon) object;
                tv_name.setText(myIcon.model_name);
            }

            @Override
            public void onClick(View v) {
                if(AppApplication.isLogin()) {
                    // The first tap switches to the full list so unselected icons can be chosen;
                    // the second tap submits through editHabit, which ends edit mode only on
                    // success.
                    if(!edit) {
                        tv_edit.setText(R.string.complete);
                        adapter.edit(true);
                        adapter.setData(iconInfoList_all);
                    } else {
                        editHabit();
                    }
                } else {
                    LoginActivity.start(getContext(), true);
                }
            }
        }

        /**
         * Icon cell; it stores its MyIconInfo as the item view's tag so the click handler can read
         * it back.
         */
        private class ViewHolder extends VH implements View.OnClickListener {

            ImageView iv_select;
            ImageView iv_image;
            TextView tv_name;

            ViewHolder(View itemView) {
                super(itemView);
                iv_select = (ImageView) $(R.id.iv_select);
                iv_image = (ImageView) $(R.id.iv_image);
                tv_name = (TextView) $(R.id.tv_name);
                // translationZ exists only from Lollipop on, so older devices skip the raised
                // look.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) itemView.setTranslationZ(2.f);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v1) {
                if(!AppApplication.isLogin()) {
                    LoginActivity.start(getContext(), true);
                    return ;
                }
                // The tag was set in bindData; it is the same object held in the adapter lists, so
                // toggling is_select here changes what editHabit later sends.
                MyIconNewResponse.MyIconInfo info = (MyIconNewResponse.MyIconInfo) v1.getTag();
                if(edit) {//编辑状态,记录选中项目
                    // Locked ids show a toast and keep their is_select; other icons flip between
                    // "1" and "0", and only this cell's checkbox image is changed.
                    if(white_list.contains(info.icon_id)) {
                        ToastUtil.getInstance().show(R.string.non_edit_module);
                    } else {
                        if("1".equals(info.is_select)) {
                            info.is_select = "0";
                            iv_select.setImageResource(R.mipmap.iv_me_unselected);
                        } else {
                            info.is_select = "1";
                            iv_select.setImageResource(R.mipmap.iv_me_selected);
                        }
                    }
                } else {//非编辑状态
                    // Dispatch order: the map first, then ids 5, 6, 11, 24 and 25, then the icon's
                    // property value. An id in both map and a special branch, such as 14 or 15,
                    // always goes to the map.
                    Class aClass = map.get(info.icon_id);
                    if(aClass != null) {
                        Intent intent = new Intent(getContext(),aClass);
                        startActivity(intent);
                    } else {
                        if("5".equals(info.icon_id)) {//发布
                            publishHeadline();
                        } else if("6".equals(info.icon_id)) {//认证
                            choose();
                        } else if("11".equals(info.icon_id)) {//客服
                            CustomerServiceActivity.start(getActivity());
                        } else if("24".equals(info.icon_id)) {
                            KJDSHomeAct.start(getActivity());
                            // userToken is set after start() returns; start() only queues the
                            // launch, so the activity reads the value once it is created.
                            KJDSHomeAct.userToken = UserInfoCache.getInstance().getUserInfo().userCenterToken;
                        }else if("25".equals(info.icon_id)){
                            SCHomeAct.start(getActivity());
                        }else {
                            //属性跳转（0：功能跳转 1：类目跳转 2：页面跳转 3：APP通过包报跳转 4：APP通过链接跳转）
                            if (info.property == 2 && info.property_url != null && info.property_url.length() > 0) {
                                // Reached only when property is 2 and property_url is non-empty;
                                // property 2 with an empty URL drops to the final else and shows
                                // the developing page.
                                try {
                                    Intent intentItem = new Intent();
                                    intentItem.setAction(Intent.ACTION_VIEW);
                                    intentItem.setData(Uri.parse(info.property_url));
                                    startActivity(Intent.createChooser(intentItem,getString(R.string.please_select_browser)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if(info.property == 3) {//包名跳转
                                // Property 3 tries the installed app by package name first and
                                // falls back to android_url; with no package name it goes straight
                                // to android_url, and with no URL either nothing happens.
                                if(info.package_name != null && info.package_name.length() > 0) {//跳转到对应APP
                                    boolean install = isInstall(v1.getContext(), info.package_name);
                                    if(install) {
                                        PackageManager packageManager = getContext().getPackageManager();
                                        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(info.package_name);
                                        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(launchIntentForPackage);
                                    } else {
                                        if(info.android_url != null && info.android_url.length() > 0) {
                                            try {
                                                Intent intentItem = new Intent();
                                                intentItem.setAction(Intent.ACTION_VIEW);
                                                intentItem.setData(Uri.parse(info.android_url));
                                                startActivity(Intent.createChooser(intentItem,getString(R.string.please_select_browser)));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {//跳转到android_url
                                    if(info.android_url != null && info.android_url.length() > 0) {
                                        try {
                                            Intent intentItem = new Intent();
                                            intentItem.setAction(Intent.ACTION_VIEW);
                                            intentItem.setData(Uri.parse(info.android_url));
                                            startActivity(Intent.createChooser(intentItem,getString(R.string.please_select_browser)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // Any other property value, such as 0 or 1, opens a placeholder
                                // image screen with the developing text.
                                ImageActivity.start(v1.getContext(), getString(R.string.developing), R.mipmap.iv_develop);
                            }
                        }
                    }
                }
            }
            /**
             * NameNotFoundException leaves packageInfo null, so a package that is not installed
             * gives false.
             */
            private boolean isInstall(Context context, String packageName) {
                ApplicationInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                return packageInfo != null;
            }

            @Override
            public void bindData(Object object) {
                // The last cell gets 150 px of bottom padding under its label, so the final row is
                // not flush with the bottom edge.
                if(getAdapterPosition() == list.size() - 1) {
                    tv_name.setPadding(0,0,0,150);
                } else {
                    tv_name.setPadding(0,0,0,0);
                }
                // Must be set on every bind, because recycled cells would otherwise keep a tag
                // from another icon.
                itemView.setTag(object);
                MyIconNewResponse.MyIconInfo info = (MyIconNewResponse.MyIconInfo) object;
                tv_name.setText(info.pic_name);
                ImageLoaderImpl.getInstance().display(info.pic_urls, iv_image, R.drawable.shape_default_bg);
                if(edit) {
                    iv_select.setVisibility(View.VISIBLE);
                    // In edit mode the checkbox reflects is_select, where only "1" counts as
                    // selected; outside edit mode it is hidden.
                    iv_select.setImageResource("1".equals(info.is_select) ? R.mipmap.iv_me_selected : R.mipmap.iv_me_unselected);
                } else {
                    iv_select.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Binds nothing; it exists so attach and detach can flip isTop.
         */
        private class SpaceViewHolder extends VH {

            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object object) {

            }
        }
    }

    /***
     * 获取习惯
     */
    private void getMyHabit() {
        HttpManager.post().url(WebAPI.GETMYICON).execute(new HttpManager.ResponseCallback<MyIconNewResponse>() {

            // Each outcome calls loading(false) and refreshComplete, so both a pull refresh and
            // the onVisibleChange loader are ended.
            @Override
            public void onFail() {
                loading(false);
                ptrFrameLayout.refreshComplete();
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String error) {
                loading(false);
                ptrFrameLayout.refreshComplete();
                ToastUtil.getInstance().show(error);
            }

            @Override
            public void onSuccess(MyIconNewResponse myHabit) {
                loading(false);
                ptrFrameLayout.refreshComplete();
                // myHabit.data may be null; the loop below is then skipped and the list is rebuilt
                // with only the header placeholder.
                iconList = myHabit.data;

                /***
                 * 分离
                 */
                if(iconList != null && !"1".equals(UserInfoCache.getInstance().getUserInfo().tid)) {//tid 不为 1 时移除采购宝
                    // Unless the cached tid is "1", items with that pic_name are removed from each
                    // group. The loop walks backwards so that removals do not shift indexes still
                    // to be checked.
                    for (MyIconNewResponse.MyIcon info : iconList) {
                        if(info != null && info.cats != null && info.cats.size() > 0) {
                            for (int i = info.cats.size() - 1; i >= 0; i--) {
                                if("采购宝".equals(info.cats.get(i).pic_name)) {
                                    info.cats.remove(i);
                                }
                            }
                        }
                    }
                }

                // Both lists start with the cached UserInfo so that position 0 exists for the
                // Space row, even when no groups come back.
                iconInfoList_all = new ArrayList<>();//保存全部
                List iconInfoList_enable = new ArrayList<>();//保存已开通的（用于显示）
                LoginResponse.UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
                iconInfoList_all.add(userInfo);
                iconInfoList_enable.add(userInfo);
                // Example: group A with a1 (is_select "1") and a2 ("0"), and group B with b1
                // ("0"), gives all = [user, A, a1, a2, B, b1] and enable = [user, A, a1]; B is
                // dropped from display because none of its icons is selected.
                if(iconList != null && iconList.size() > 0) {
                    for (MyIconNewResponse.MyIcon info : iconList) {
                        if(info != null && info.cats != null && info.cats.size() > 0) {
                            iconInfoList_all.add(info);
                            iconInfoList_all.addAll(info.cats);
                            List<MyIconNewResponse.MyIconInfo> child = new ArrayList<>();
                            boolean isHasEnableChild = false;//是否含有开通的子项
                            for (MyIconNewResponse.MyIconInfo infoChild : info.cats) {
                                if("1".equals(infoChild.is_select)) {
                                    child.add(infoChild);
                                    isHasEnableChild = true;
                                }
                            }
                            // Groups with no cats are left out of both lists, so they never show,
                            // even in edit mode.
                            if(isHasEnableChild) {
                                iconInfoList_enable.add(info);
                                iconInfoList_enable.addAll(child);
                            }
                        }
                    }
                }
                // Always shows the display list and leaves the edit flag as it is; editHabit
                // clears edit before calling this.
                adapter.setData(iconInfoList_enable);
            }

        });
    }

    /***
     * 编辑习惯
     */
    private void editHabit() {
        // Sends is_select for every MyIconInfo in the full list, selected or not, so the server
        // receives a complete picture; groups and the UserInfo entry are skipped.
        loading(true);
        JSONArray array = new JSONArray();
        try {
            for(Object object : iconInfoList_all) {
                if(object instanceof MyIconNewResponse.MyIconInfo) {
                    MyIconNewResponse.MyIconInfo info = (MyIconNewResponse.MyIconInfo) object;
                    JSONObject item = new JSONObject();
                    // putOpt skips null values, so an icon with a null id or flag is sent with
                    // that key missing.
                    item.putOpt("my_icon_id",info.my_icon_id);
                    item.putOpt("is_select",info.is_select);
                    array.put(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("editHabit()","json: "+array.toString());
        // The array goes as one form field named types. Only success leaves edit mode; on error
        // the toggles stay on screen so the user can retry.
        HttpManager.post().url(WebAPI.UPDMYICON)
                .addParams("types",array.toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Edit is cleared before the reload so that the rebuilt display list binds
                        // without checkboxes.
                        adapter.edit(false);
                        getMyHabit();
                    }
                });
    }

    /***
     * 获取统计模块数据
     */
    public void getCurrentIdentityMessage() {
        // Signed-out users get zeroed counts and a hidden quota with no request; signed-in users
        // get the quota and statistics requests in parallel.
        if(!AppApplication.isLogin()) {
            tv_quota.setVisibility(View.GONE);
            tv_order_count.setText("0");
            tv_dunds_count.setText("0");
            tv_collection_count.setText("0");
            return ;
        }
        // 查询结算单额度
        getQuotas();
        tv_quota.setVisibility(View.VISIBLE);
        // Each outcome calls loading(false) because onRefreshBegin and the other callers turn
        // loading on before calling this.
        HttpManager.post().url(WebAPI.GETSTATISTICALINFO).execute(new HttpManager.ResponseCallback<StatisticResponse>() {
            @Override
            public void onFail() {
                loading(false);
            }

            @Override
            public void onError(String error) {
                loading(false);
            }

            @Override
            public void onSuccess(StatisticResponse baseNewResponse) {
                loading(false);
                // isAdded guards against writing to views after the fragment has been detached
                // while the request was in flight.
                if(!isAdded() || baseNewResponse == null || baseNewResponse.data == null)
                    return ;
                // Prefixing with "" turns each value into text, so a numeric count is not passed
                // to the setText overload that takes a resource id.
                tv_order_count.setText("" + baseNewResponse.data.ordernum);
                tv_dunds_count.setText("" + baseNewResponse.data.paylognum);
                tv_collection_count.setText("" + baseNewResponse.data.collection);
            }
        });
    }

    /***
     * 获取额度
     */
    public void getQuotas() {
        // Uses the user-center token directly, not the cached token field, so it does not depend
        // on getToken.
        String s = String.format("%s?token=%s", SxtAPI.QUOTAS, UserInfoCache.getInstance().getUserInfo().userCenterToken);
        HttpManager.getInstance().get(s, new HttpManager.SimpleResponseCallback<QuotasResponse>() {
            @Override
            public void onError(int code, String message) {
                if (!isAdded())
                    return;
                tv_quota.setText(getString(R.string.settlement_amount) + getString(R.string.no_data));
            }

            @Override
            public void onFail() {
                if (!isAdded())
                    return;
                tv_quota.setText(getString(R.string.settlement_amount) + getString(R.string.no_data));
            }

            @Override
            public void onSuccess(QuotasResponse response) {
                if (!isAdded())
                    return;
                // A null response or an empty my_quota shows the label with the no-data text, the
                // same as an error or failure.
                if (response == null || StringUtil.isEmpty(response.getMy_quota())) {
                    tv_quota.setText(getString(R.string.settlement_amount) + getString(R.string.no_data));
                    return;
                }
                // The quota's string form is parsed as a float and shown with two decimals, for
                // example 1234.5 becomes ¥1234.50.
                tv_quota.setText(getString(R.string.settlement_amount) + String.format("¥%.2f", Float.parseFloat(response.getQuota() + "")));
            }
        });
    }

    /***
     * 刷新个人信息
     */
    public void refreshUserInfo() {
        // Errors and failures are ignored; this runs from onStart at most once per 30 s window.
        HttpManager.post().url(WebAPI.REFRESHUSERMESS).execute(new HttpManager.ResponseCallback<InitResponse>() {
            @Override
            public void onFail() {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(InitResponse response) {
                try {
                    if (response == null || response.data == null)
                        return;
                    LoginResponse.UserInfo userInfo = response.data;
                    // isdown of 0 means the account was taken down, so the user is logged out and
                    // no cached fields change.
                    if (userInfo.isdown == 0) {//0被账号已被下放,1未被下放直接登录
                        LoginActivity.logout(getContext());
                        return;
                    }
                    // Copies the new values into the cached object rather than replacing it, so
                    // every holder of that reference sees the update.
                    LoginResponse.UserInfo infoNew = UserInfoCache.getInstance().getUserInfo();
                    infoNew.identity = userInfo.identity;//当前身份（1-2）1：采购商，2：供应商
                    infoNew.state = userInfo.state;//认证状态（0.用户未认证1.用户的个体户已认证 2.用户的企业已认证 3.个体户和企业都已认证）
                    infoNew.tid = userInfo.tid;
                    infoNew.authorizeStr = userInfo.authorizeStr;
                    infoNew.remindDomian = userInfo.remindDomian;//企业认证提醒
                    infoNew.userheadPictureurl = userInfo.userheadPictureurl;
                    infoNew.username = userInfo.username;
                    // The payload makes the payload-aware bind skip position 0; the header views
                    // themselves are not updated here.
                    adapter.notifyItemChanged(0,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the cached certification state so the certification screen can start from the user's
     * current status.
     */
    private void choose() {
        LoginResponse.UserInfo info = UserInfoCache.getInstance().getUserInfo();
        CorporateCertificationActivity.start(getContext(), info.state);
    }

    /**
     * The popup and its two labels are built on first use and reused later; only the listener is
     * replaced on each call.
     */
    private void publishHeadline() {
        if (popupWindow == null) {
            popupWindow = new ChoosePopupWindow(getActivity());
            choose = new ArrayList<>(2);
            choose.add(getString(R.string.publish_text));
            choose.add(getString(R.string.publist_video));
        }
        popupWindow.setOnItemClickListener(new VH.OnItemClickListener() {
            @Override
            public void onClick(View v, Object object) {
                // The popup reports the tapped index: 0 opens the text editor and any other index
                // opens the video editor, both with the cached user.
                int i = (int) object;
                if (i == 0) {
                    PublishHeadLineActivity.start(getContext(), UserInfoCache.getInstance().getUserInfo());
                } else {
                    PublishVideoHeadLineActivity.start(getContext(), UserInfoCache.getInstance().getUserInfo());
                }
            }
        });
        popupWindow.setData(choose);
        // Anchored to the activity's decor view with bottom gravity and no offset, so it opens
        // from the bottom of the window.
        popupWindow.show(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
