/*
 * Shows the user's profile page: avatar, name, balance, points, referral and footprint counts, and
 * order-status badges, plus entries that open the related screens. Login state is read from static
 * fields on KJDSHomeAct, and a non-empty userToken counts as logged in. onViewCreated binds the
 * views and fills name and avatar, onVisible fetches the counts from the user-info endpoint each
 * time the page is shown while logged in, and a login event refreshes name and avatar. Most
 * entries send a logged-out user to the login screen instead of their target.
 */
package com.norvavel.kjds.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseFragment;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.BaseEventCenter;
import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSAddressManageAct;
import com.norvavel.kjds.activity.KJDSEmptyAct;
import com.norvavel.kjds.activity.KJDSEvaluateActivity;
import com.norvavel.kjds.activity.KJDSFootPrintActivity;
import com.norvavel.kjds.activity.KJDSHelpCenterActivity;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.activity.KJDSMyCollectionActivity;
import com.norvavel.kjds.activity.KJDSOrderListAct;
import com.norvavel.kjds.bean.UserInfo;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.KJDSEventCenter;

/**
 * 我的
 */
public class KJDSMineFragment extends BaseFragment implements View.OnClickListener {
    private TextView footprint_count;//浏览足迹
    private TextView recommend_count;//推荐人数
    private TextView integral_count;//积分
    private TextView balance_count;//余额
    private LinearLayout mine_collection;//我的收藏
    private LinearLayout ll_footprint;//我的足迹
    private LinearLayout ll_recommend;//推荐有礼
    private LinearLayout ll_integral;//我的积分
    private LinearLayout ll_balance;//我的余额
    private ImageView iv_head;//头像
    private RelativeLayout pending_payment;//待付款
    private RelativeLayout pending_receipt;//待收货
    private RelativeLayout pending_evaluated;//待评价
    private RelativeLayout refund_and_After_sale;//售后/退款
    private LinearLayout mine_address;//地址设置
    private LinearLayout mine_setting;//系统设置
    private LinearLayout mine_customer;//帮助中心
    private TextView tv_name;//用户名称昵称
    private ImageView iv_back;//标题返回图片
    private TextView tv_paynum_count;//待付款数量
    private TextView tv_receiptnum_count;//待收货
    private TextView tv_title;//标题
    private TextView tv_commentnum_count;//待评论
    private TextView tv_refundnum_count;//退款件数

    /**
     * The bundle carries no arguments.
     */
    public static KJDSMineFragment newInstance() {
        Bundle bundle = new Bundle();
        KJDSMineFragment fragment = new KJDSMineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_kjds_mine;
    }

    /**
     * Only avatar and name are filled here; counts are left to onVisible, which calls getData.
     * When logged out, the name shows the login prompt string and the avatar is left as the layout
     * sets it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        if (!StringUtil.isEmpty(KJDSHomeAct.userToken)) {
            ImageLoaderImpl.getInstance().displayCircle(getContext(), KJDSHomeAct.userHeadUrl, iv_head, R.mipmap.iv_head);
            tv_name.setText(KJDSHomeAct.username);
        } else {
            tv_name.setText(R.string.mine_login);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Every view is looked up before the listener calls below, which need each field set; all
        // clicks go to this fragment's single onClick.
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        iv_head = $(R.id.iv_head);
        tv_name = $(R.id.tv_name);
        ll_balance = $(R.id.ll_balance);
        ll_integral = $(R.id.ll_integral);
        ll_recommend = $(R.id.ll_recommend);
        ll_footprint = $(R.id.ll_footprint);
        balance_count = $(R.id.tv_balance_count);
        integral_count = $(R.id.tv_integral_count);
        recommend_count = $(R.id.tv_recommend_count);
        footprint_count = $(R.id.tv_footprint_count);
        pending_payment = $(R.id.ll_order_pending_payment);
        pending_receipt = $(R.id.ll_order_pending_receipt);
        pending_evaluated = $(R.id.ll_order_pending_evaluated);
        refund_and_After_sale = $(R.id.ll_order_refund_and_After_sale);
        mine_collection = $(R.id.ll_mine_collection);
        mine_address = $(R.id.ll_mine_address);
        mine_setting = $(R.id.ll_mine_setting);
        tv_paynum_count = $(R.id.tv_paynum_count);
        tv_receiptnum_count = $(R.id.tv_receiptnum_count);
        mine_customer = $(R.id.ll_mine_customer);
        tv_commentnum_count = $(R.id.tv_commentnum_count);
        tv_refundnum_count = $(R.id.tv_refundnum_count);
        iv_back.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        pending_payment.setOnClickListener(this);
        pending_receipt.setOnClickListener(this);
        pending_evaluated.setOnClickListener(this);
        refund_and_After_sale.setOnClickListener(this);
        mine_collection.setOnClickListener(this);
        mine_address.setOnClickListener(this);
        mine_setting.setOnClickListener(this);
        mine_customer.setOnClickListener(this);
        ll_balance.setOnClickListener(this);
        ll_integral.setOnClickListener(this);
        ll_recommend.setOnClickListener(this);
        ll_footprint.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.bottom_mine));
    }

    /**
     * 请求数据
     */
    private void getData() {
        // The token is sent as a query parameter; onVisible calls this only when the token is
        // non-empty.
        String url = KjdsAPI.GETUSERINFO + "?token=" + KJDSHomeAct.userToken;
        // Failures and error responses both show the network-error toast.
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<UserInfo>() {
            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String s) {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(UserInfo data) {
                // A null body does nothing; a body whose code is not 200 shows the network-error
                // toast and leaves the counts as they were.
                if (data != null) {
                    if (data.getCode() == 200) {
                        balance_count.setText(data.getData().getMoney());
                        integral_count.setText(data.getData().getIntegral());
                        recommend_count.setText(data.getData().getRefereenum());
                        footprint_count.setText(data.getData().getHistorynum());

                        // Each order badge is shown only for a count above zero, so a zero count
                        // hides it.
                        tv_paynum_count.setVisibility(data.getData().getPaynum() > 0 ? View.VISIBLE : View.GONE);
                        tv_receiptnum_count.setVisibility(data.getData().getReceiptnum() > 0 ? View.VISIBLE : View.GONE);
                        tv_commentnum_count.setVisibility(data.getData().getCommentnum() > 0 ? View.VISIBLE : View.GONE);
                        tv_refundnum_count.setVisibility(data.getData().getRefundnum() > 0 ? View.VISIBLE : View.GONE);

                        // Counts above 99 read "99+": 150 shows "99+", 7 shows "7", and 0 writes
                        // "0" into a badge that is already hidden.
                        tv_paynum_count.setText(data.getData().getPaynum() > 99 ? "99+" : data.getData().getPaynum() + "");
                        tv_receiptnum_count.setText(data.getData().getReceiptnum() > 99 ? "99+" : data.getData().getReceiptnum() + "");
                        tv_commentnum_count.setText(data.getData().getCommentnum() > 99 ? "99+" : data.getData().getCommentnum() + "");
                        tv_refundnum_count.setText(data.getData().getRefundnum() > 99 ? "99+" : data.getData().getRefundnum() + "");
                    } else {
                        ToastUtil.getInstance().showNetError();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id for every registered view. Entries that need an account check
        // userToken first and call KJDSHomeAct.toLogin when it is empty; the help center, refund
        // and settings entries skip that check.
        int id = view.getId();
        if (id == R.id.iv_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_title) {

        } else if (id == R.id.iv_head) {

        } else if (id == R.id.ll_balance) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                // The balance entry passes 0 to KJDSEmptyAct and the points entry below passes 1.
                KJDSEmptyAct.start(mActivity, 0);
            }
        } else if (id == R.id.ll_integral) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                KJDSEmptyAct.start(mActivity, 1);
            }
        } else if (id == R.id.ll_recommend) {
        } else if (id == R.id.ll_footprint) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                KJDSFootPrintActivity.start(mActivity);
            }
        } else if (id == R.id.ll_order_pending_payment) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                // The order list opens with 1 from the pending-payment entry and 3 from the
                // pending-receipt entry.
                KJDSOrderListAct.start(mActivity, 1);
            }
        } else if (id == R.id.ll_order_pending_receipt) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                KJDSOrderListAct.start(mActivity, 3);
            }
        } else if (id == R.id.ll_order_pending_evaluated) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                KJDSEvaluateActivity.start(mActivity);
            }
        } else if (id == R.id.ll_order_refund_and_After_sale) {
            // Refund/after-sale and system settings both go to KJDSHomeAct.toUndevelop, logged in
            // or not.
            KJDSHomeAct.toUndevelop(mActivity);
        } else if (id == R.id.ll_mine_collection) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                KJDSMyCollectionActivity.start(mActivity);
            }
        } else if (id == R.id.ll_mine_address) {
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            } else {
                KJDSAddressManageAct.start(mActivity);
            }
        } else if (id == R.id.ll_mine_setting) {
            KJDSHomeAct.toUndevelop(mActivity);
        } else if (id == R.id.ll_mine_customer) {
            // The help center opens without a token check.
            KJDSHelpCenterActivity.start(getActivity());
        } else if (id == R.id.tv_name) {
            // Tapping the name acts only when logged out; when logged in nothing happens.
            if (StringUtil.isEmpty(KJDSHomeAct.userToken)) {
                KJDSHomeAct.toLogin(mActivity);
            }
        }
    }

    /**
     * On the login event only avatar and name are updated from KJDSHomeAct's fields; the counts
     * wait for the next onVisible. Other event types get only the base class handling.
     */
    @Override
    public void onEvent(BaseEventCenter eventCenter) {
        super.onEvent(eventCenter);
        if (eventCenter.type == KJDSEventCenter.KJDS_EVENT_LOGIN) {
            ImageLoaderImpl.getInstance().displayCircle(getContext(), KJDSHomeAct.userHeadUrl, iv_head, R.mipmap.iv_head);
            tv_name.setText(KJDSHomeAct.username);
        }
    }

    /**
     * Returns true to opt into the base class's event-bus handling, which onEvent relies on for
     * login updates.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }


    /**
     * Runs each time the page becomes visible, so the counts reload on every return to it; when
     * logged out no request is made and the counts keep what they last showed.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (!StringUtil.isEmpty(KJDSHomeAct.userToken)) {
            getData();
        }
    }
}
