/*
 * Shows one ordered item's picture and title and lets the user choose how to return it: refund
 * only, return with refund, or exchange. start puts the item into the launch intent under "data",
 * and init reads it back. The view is built and wired only when the item is present; without it no
 * listeners are set. Each choice passes the same item on to the next screen. The two refund
 * choices also pass a type constant to KJDSRefundAndReturnActivity.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.bean.OrderDetailsBean;

public class KJDSChooseRefundTypeActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_refund_money,ll_exchange_goods,ll_refund_money_and_goods;
    private TextView tv_content;
    private OrderDetailsBean.DataBean.GoodsBean bean;
    private ImageView iv_goods_pic;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. The item must survive
     * getSerializableExtra in init, because that is how it is read back.
     */
    public static void start(Context context, OrderDetailsBean.DataBean.GoodsBean bean){
        Intent intent = new Intent();
        intent.putExtra("data",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context,KJDSChooseRefundTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_chooserefundtype;
    }

    @Override
    protected void init(Bundle bundle) {
        bean = (OrderDetailsBean.DataBean.GoodsBean) getIntent().getSerializableExtra("data");
        if (bean != null){
            initView();
        }
    }

    /**
     * Runs only after bean has been checked as non-null, so the bean.getPic and bean.getTitle
     * calls below depend on that check in init.
     */
    private void initView() {
        ((TextView)$(R.id.tv_title)).setText("选择退款类型");
        $(R.id.iv_back).setOnClickListener(this);
        iv_goods_pic = $(R.id.iv_goods_pic);
        tv_content = $(R.id.tv_content);

        ll_refund_money = $(R.id.ll_refund_money);
        ll_exchange_goods = $(R.id.ll_exchange_goods);
        ll_refund_money_and_goods = $(R.id.ll_refund_money_and_goods);

        ll_refund_money.setOnClickListener(this);
        ll_refund_money_and_goods.setOnClickListener(this);
        ll_exchange_goods.setOnClickListener(this);

        //加载图片
        ImageLoaderImpl.getInstance().displayRound(mContext, bean.getPic(), iv_goods_pic, 6);
        tv_content.setText(bean.getTitle());
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen. The refund-only and return-with-refund rows open the same refund
        // screen with different type constants. Exchange has its own screen. Any other id is
        // ignored.
        int id = view.getId();
        if (id == R.id.iv_back){//返回
            onBackPressed();
        }else if (id == R.id.ll_refund_money){//仅退款
            KJDSRefundAndReturnActivity.start(mContext,bean,KJDSRefundAndReturnActivity.TYPE_REFUND);
        }else if (id == R.id.ll_refund_money_and_goods){//退货退款
            KJDSRefundAndReturnActivity.start(mContext,bean,KJDSRefundAndReturnActivity.TYPE_REFUND_AND_RETURN);
        }else if (id == R.id.ll_exchange_goods){//换货服务
            KJDSExchangeGoodsActivity.start(mContext,bean);
        }
    }
}
