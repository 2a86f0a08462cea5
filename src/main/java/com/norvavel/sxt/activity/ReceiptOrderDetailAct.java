/*
 * Shows the detail of one receipt order, fetched by its id. `init` binds the views, reads the id
 * from the launching intent and calls `syncData`. `syncData` stores the server response in `info`
 * and hands off to `showData`, which fills the text fields, shows or hides the edit button and
 * builds image grids. Each `EVENT_UPDATE_RECEIPT_ORDER` event repeats that fetch-and-render path,
 * so the screen is redrawn from fresh data. The edit button opens `AddOrderActivity` with the same
 * id.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.StringUtil;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.RundImageAdapter;
import com.norvavel.sxt.bean.ReceiptOrderDetaiBean;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.UIHelper;

import java.util.Arrays;
import java.util.List;

public class ReceiptOrderDetailAct extends BaseActivity implements View.OnClickListener {
    /**
     * Order id taken from the "id" extra that `start` puts on the intent; it is used both in the
     * fetch URL and when opening the editor.
     */
    private String id;

    private TextView tv_right;
    private TextView tv_type_title;

    /**
     * Launch helper that stores the id under the "id" key, the same key `init` reads back.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ReceiptOrderDetailAct.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    //订单编号
    private TextView tv_order_number;
    //商务通合同
    private TextView tv_sxt_contract;
    //报关单
    private TextView tv_customs_declaration;
    //提单/运单
    private TextView tv_bill;
    //订单状态
    private TextView tv_order_state;
    //下单时间
    private TextView tv_order_time;
    //交易类型
    private TextView tv_tv_order_type;
    //报关单类型
    private TextView tv_customs_declaration_type;
    private RecyclerView rc_contact_image;
    private TextView tv_customs_declaration_image_tip;
    private RecyclerView rc_customs_declaration_image;
    private TextView tv_bill_image_tip;
    private RecyclerView rc_bill_image;

    /**
     * Latest order returned by the server; it stays null until the first successful response.
     */
    private ReceiptOrderDetaiBean info;

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.sxt_receipt_order_title);
        tv_right = $(R.id.tv_right);
        tv_type_title = $(R.id.tv_type_title);
        tv_order_number = $(R.id.tv_order_number);
        tv_sxt_contract = $(R.id.tv_sxt_contract);
        tv_customs_declaration = $(R.id.tv_customs_declaration);
        tv_bill = $(R.id.tv_bill);
        tv_order_state = $(R.id.tv_order_state);
        tv_order_time = $(R.id.tv_order_time);
        tv_tv_order_type = $(R.id.tv_tv_order_type);
        tv_customs_declaration_type = $(R.id.tv_customs_declaration_type);
        rc_contact_image = $(R.id.rc_contact_image);
        tv_customs_declaration_image_tip = $(R.id.tv_customs_declaration_image_tip);
        rc_customs_declaration_image = $(R.id.rc_customs_declaration_image);
        tv_bill_image_tip = $(R.id.tv_bill_image_tip);
        rc_bill_image = $(R.id.rc_bill_image);
        $(R.id.tv_right).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
        // Without the extra, id is null and `String.format` writes the text "null" into the
        // request URL.
        id = getIntent().getStringExtra("id");
        // Fetching runs last so that every field `showData` writes to is already bound.
        syncData();
    }

    @Override
    public void onClick(View v) {
        // When `UIHelper.isFastDoubleClick()` returns true the tap is dropped before any branch
        // runs, so neither back nor edit fires for it.
        if (UIHelper.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                //编辑
                AddOrderActivity.start(ReceiptOrderDetailAct.this,id);
                break;
            default:
                break;
        }
    }

    private void syncData() {
        // The id is appended directly to `GETORDERS` with the token as a query parameter. For
        // example, id "42" and token "t" give `GETORDERS` + "42?token=t".
        String url = String.format("%s%s?token=%s", SxtAPI.GETORDERS, id, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<ReceiptOrderDetaiBean>() {
            @Override
            public void onError(int code, String msg) {
                // A server-reported error shows its message, while a failed request shows the
                // generic network-error toast; neither changes `info`.
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(ReceiptOrderDetaiBean response) {
                // The response is stored before rendering because `showData` reads the field
                // rather than a parameter.
                info = response;
                showData();
            }
        });
    }

    private void showData() {
        // Guards against a null response reaching the success callback.
        if (info == null) {
            return;
        }
        tv_type_title.setText(info.getOrder_type_string(this));
        // status 1 and 2 hide the edit button, every other status shows it
        if (info.getStatus() == 1 || info.getStatus() == 2) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setText(com.norvavel.sxyx.R.string.edit);
            tv_right.setVisibility(View.VISIBLE);
        }
        tv_order_number.setText(info.getComplete_code());
        tv_sxt_contract.setText(info.getContract());
        tv_customs_declaration.setText(info.getDeclaration_code());
        tv_bill.setText(info.getLading_code());
        tv_order_state.setText(info.getStatus_string(this));
        tv_order_time.setText(info.getCreate_time());

        tv_tv_order_type.setText(info.getTrade_order_type_name());
        tv_customs_declaration_type.setText(info.getDeclare_type_name());
        // Unlike the two blocks below, this one changes no visibility and only sets up the grid
        // when contract pictures are present.
        if (!StringUtil.isEmpty(info.getContract_pic())) {
            rc_contact_image.setLayoutManager(new GridLayoutManager(this, 3));
            // The pipe is escaped because `split` takes a regular expression. For example,
            // "a.jpg|b.jpg" yields two entries, which lay out as one row of the three-column grid.
            List<String> imageList = Arrays.asList(info.getContract_pic().split("\\|"));
            rc_contact_image.setAdapter(new RundImageAdapter(imageList));
        }
        // An empty declaration picture string hides both its caption and its grid, and a non-empty
        // one shows both. Setting visibility in both branches matters because `showData` runs
        // again after update events.
        if (StringUtil.isEmpty(info.getPre_declar_doc())) {
            tv_customs_declaration_image_tip.setVisibility(View.GONE);
            rc_customs_declaration_image.setVisibility(View.GONE);
        } else {
            tv_customs_declaration_image_tip.setVisibility(View.VISIBLE);
            rc_customs_declaration_image.setVisibility(View.VISIBLE);
            rc_customs_declaration_image.setLayoutManager(new GridLayoutManager(this, 3));
            List<String> imageList = Arrays.asList(info.getPre_declar_doc().split("\\|"));
            rc_customs_declaration_image.setAdapter(new RundImageAdapter(imageList));
        }
        // Same rule as the declaration pictures, applied to the bill of lading pictures.
        if (StringUtil.isEmpty(info.getLading_bill())) {
            tv_bill_image_tip.setVisibility(View.GONE);
            rc_bill_image.setVisibility(View.GONE);
        } else {
            tv_bill_image_tip.setVisibility(View.VISIBLE);
            rc_bill_image.setVisibility(View.VISIBLE);
            rc_bill_image.setLayoutManager(new GridLayoutManager(this, 3));
            List<String> imageList = Arrays.asList(info.getLading_bill().split("\\|"));
            rc_bill_image.setAdapter(new RundImageAdapter(imageList));
        }
    }

    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // Any other event type gets only the base class handling and no refetch.
        if (event.type == EventCenter.EVENT_UPDATE_RECEIPT_ORDER) {
            syncData();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_receipt_order_detail;
    }
}
