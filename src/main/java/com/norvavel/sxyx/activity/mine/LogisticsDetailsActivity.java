/*
 * Shows the details of one logistics booking whose id arrives in the Intent extra. Each time the
 * screen resumes, getMessage posts the id to ORDERSUPPLY, keeps the returned detail in the data
 * field and calls setData. setData rebuilds a vertical timeline of eight LogisticsItemView rows
 * and fills a block of detail text views. The status string is mapped to an index from 0 to 5, and
 * that index decides whether each row is passed, current or not reached. The phone, chat and popup
 * clicks all read the same stored data, and the delete action posts ORDERDEL, broadcasts an
 * EventBus event and closes the screen.
 */
package com.norvavel.sxyx.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.LogisticsDetailsResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.tool.RongCloudHelper;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.BillOfLadingPopupWindow;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.dialog.FloadPopupWindow;
import com.norvavel.sxyx.util.dialog.OrderNoPopupWindow;
import com.norvavel.sxyx.widget.LogisticsItemView;

import org.greenrobot.eventbus.EventBus;

/**
 * 物流详情
 */
public class LogisticsDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the booking id; start() writes it and init() reads it back.
     */
    public static final String KEY_BNOTE_ID = "bnote_id";
    private static final String TAG = "LogisticsDetailsActivit";

    private TextView tvState;
    private LinearLayout container;

    /**
     * Booking id sent as the "id" parameter of both requests; it is null if the activity was
     * started without the extra, and getMessage's bnoteId + "" would then send the text "null".
     */
    private String bnoteId;

    /**
     * Detail of the last successful load, null until then; the phone, chat and bill-popup handlers
     * return early while it is null, and each successful reload replaces it.
     */
    private LogisticsDetailsResponse.DetailInfo data;

    /**
     * Entry point for callers; puts the id under KEY_BNOTE_ID so init() can find it.
     */
    public static void start(Context context, String bnoteId) {
        Intent intent = new Intent(context, LogisticsDetailsActivity.class);
        intent.putExtra(KEY_BNOTE_ID, bnoteId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_logistics_details;
    }

    /**
     * Only reads the id and wires the views; the detail itself is loaded in onResume, not here.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        bnoteId = getIntent().getStringExtra(KEY_BNOTE_ID);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.btn_delete).setOnClickListener(this);
        $(R.id.ll_contact_tel).setOnClickListener(this);
        $(R.id.ll_contact_im).setOnClickListener(this);

        container = $(R.id.container);

        tvState = $(R.id.tv_transaction_state);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading on every resume, not once in init, refreshes the timeline whenever the user
        // comes back, for example from the dialer or a chat screen.
        getMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Asks for confirmation first; loading(true) is shown before the request, and
            // delMessage hides it again in each of its three callbacks.
            case R.id.btn_delete:
                DialogHelper.show(this,
                        R.string.quit_del_tip,
                        R.string.ok, R.string.cancle,
                        new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                loading(true);
                                delMessage();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            // The tag is the SEE_* constant that setData passed to setTvClickableText on that row,
            // so the cast expects an Integer tag on every view with this id.
            case R.id.tv_clickable_text:
                int tag = (Integer) v.getTag();
                switch (tag) {
                    // Comes from the bill-of-lading row, which setData only makes clickable once
                    // the status index reaches 5.
                    case SEE_DELINUM:
                        if (data == null) return;
                        new BillOfLadingPopupWindow(this, data)
                                .show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        break;
                    // Comes from the booking row, which gets this link once the status index is
                    // above 0.
                    case SEE_ORDER:
                        new OrderNoPopupWindow(this, data)
                                .show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        break;
                    case SEE_FLOAD:
                        new FloadPopupWindow(this, data)
                                .show(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        break;
                }
                break;

            // The dial is behind a confirm dialog; ACTION_DIAL only opens the dialer with the
            // number filled in and does not place the call itself.
            case R.id.ll_contact_tel:
                if (data == null) return;
                DialogHelper.show(this,
                        R.string.call_tip,
                        R.string.ok, R.string.cancle,
                        new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.sale_tel));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;

            // Opens a customer-service chat with the salesman id and name from the loaded detail;
            // nothing happens before the first load succeeds.
            case R.id.ll_contact_im:
                if (data != null) {
                    RongCloudHelper.startCustomService(this, data.bnote_salesmanid, data.bnote_salesman);
                }
                break;
        }
    }

    /**
     * Posts type 1, ordertype 1 and the booking id to ORDERDEL; on success it posts
     * EVENT_DEL_ORDER_LOGISTICS so EventBus subscribers can react to the removal, then closes this
     * screen. On failure or a server error it only shows a toast and stays open.
     */
    private void delMessage() {

        HttpManager.post()
                .url(WebAPI.ORDERDEL)
                .addParams("type", "1")
                .addParams("ordertype", "1")
                .addParams("id", bnoteId)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(BaseResponse bean) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.delete_success);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_DEL_ORDER_LOGISTICS));
                        finish();
                    }
                });
    }

    /**
     * Maps data.status to an index: -1 for unknown, otherwise 0 to 5 in timeline order. For each
     * row, an index below the row's threshold means not reached (3), equal means current (2) and
     * above means passed (1). For example, status "运输中" gives 3: the first four rows are passed,
     * "开船时间" is current and the last three are not reached. For "待提单" (index 4) the current row is
     * "到港时间".
     */
    @SuppressLint("SetTextI18n")
    private void setData() {
        // Guard for a call before any detail has been loaded.
        if (data == null) return;

        // The car image and main block become visible only once there is data to show.
        $(R.id.iv_car).setVisibility(View.VISIBLE);
        $(R.id.ll_main).setVisibility(View.VISIBLE);

        tvState.setText(data.status);

        // index of the current status, -1 when the status is unknown
        String status = data.status;
        // Stays -1 for any status not listed, so every row after the first shows as not reached.
        int order = -1;
        // Switching on a String throws a NullPointerException when status is null, so a null
        // status is switched on as an empty string.
        switch (status == null ? "" : status) {
            case "待放舱":
                order = 0;
                break;
            case "待装柜":
                order = 1;
                break;
            case "已装柜":
                order = 2;
                break;
            case "运输中":
                order = 3;
                break;
            case "待提单":
                order = 4;
                break;
            case "交易完成":
                order = 5;
                break;
        }

        // setData runs after every reload, so the old rows must be removed or the timeline would
        // be appended again on each resume.
        container.removeAllViews();

        // item state: 1 passed, 2 current, 3 not reached
        LogisticsItemView itemView;

        // The first row is always marked passed, whatever the status, and shows only its date when
        // there is one.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("待订舱");
        itemView.setState(1);
        if (!isEmpty(data.bnote_rdate)) {
            itemView.getTvTime().setText(data.bnote_rdate);
        } else {
            itemView.getTvTime().setVisibility(View.GONE);
        }
        itemView.getTvMsg().setVisibility(View.GONE);
        container.addView(itemView);

        // The booking row is current at index 0 and passed above it; in both cases it shows the
        // booking number and date when they are not empty.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("已订舱");
        if (order < 0) {
            itemView.setState(3);
            itemView.getTvMsg().setVisibility(View.GONE);
            itemView.getTvTime().setVisibility(View.GONE);
        } else if (order == 0) {
            itemView.setState(2);
            if (!isEmpty(data.bnote_rloaddate)) {
                itemView.getTvTime().setText(data.bnote_rloaddate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
            if (!isEmpty(data.bnote_ordernumber)) {
                itemView.getTvMsg().setText("订舱号: " + data.bnote_ordernumber);
            } else {
                itemView.getTvMsg().setVisibility(View.GONE);
            }
        } else {
            itemView.setState(1);
            if (!isEmpty(data.bnote_ordernumber)) {
                itemView.getTvMsg().setText("订舱号: " + data.bnote_ordernumber);
            } else {
                itemView.getTvMsg().setVisibility(View.GONE);
            }
            if (!isEmpty(data.bnote_rloaddate)) {
                itemView.getTvTime().setText(data.bnote_rloaddate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
            // Only a passed booking row gets the clickable link, tagged SEE_ORDER for onClick.
            itemView.setTvClickableText("查看订舱单", this, SEE_ORDER);
        }
        container.addView(itemView);

        // Shows only the state, never a time or message.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("待装柜");
        if (order < 1) {
            itemView.setState(3);
        } else if (order == 1) {
            itemView.setState(2);
        } else {
            itemView.setState(1);
        }
        itemView.getTvMsg().setVisibility(View.GONE);
        itemView.getTvTime().setVisibility(View.GONE);
        container.addView(itemView);

        // Shows bnote_floaddate once reached, whether current or passed; before that only the
        // state is shown.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("已装柜");
        if (order < 2) {
            itemView.setState(3);
            itemView.getTvTime().setVisibility(View.GONE);
        } else if (order == 2) {
            itemView.setState(2);
            if (!isEmpty(data.bnote_floaddate)) {
                itemView.getTvTime().setText(data.bnote_floaddate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
        } else {
            itemView.setState(1);
            if (!isEmpty(data.bnote_floaddate)) {
                itemView.getTvTime().setText(data.bnote_floaddate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
        }
        itemView.getTvMsg().setVisibility(View.GONE);
        container.addView(itemView);

        // Same pattern with threshold 3, showing bnote_lportdate once reached.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("开船时间");
        if (order < 3) {
            itemView.setState(3);
            itemView.getTvTime().setVisibility(View.GONE);
        } else if (order == 3) {
            itemView.setState(2);
            if (!isEmpty(data.bnote_lportdate)) {
                itemView.getTvTime().setText(data.bnote_lportdate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
        } else {
            itemView.setState(1);
            if (!isEmpty(data.bnote_lportdate)) {
                itemView.getTvTime().setText(data.bnote_lportdate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
        }
        itemView.getTvMsg().setVisibility(View.GONE);
        container.addView(itemView);

        // Same pattern with threshold 4, showing bnote_fportdate once reached.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("到港时间");
        if (order < 4) {
            itemView.setState(3);
            itemView.getTvTime().setVisibility(View.GONE);
        } else if (order == 4) {
            itemView.setState(2);
            if (!isEmpty(data.bnote_fportdate)) {
                itemView.getTvTime().setText(data.bnote_fportdate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
        } else {
            itemView.setState(1);
            if (!isEmpty(data.bnote_fportdate)) {
                itemView.getTvTime().setText(data.bnote_fportdate);
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
        }
        itemView.getTvMsg().setVisibility(View.GONE);
        container.addView(itemView);

        // This row has no current state; it turns straight from not reached to passed at index 5.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("待提单");
        if (order < 5) {
            itemView.setState(3);
            itemView.getTvMsg().setVisibility(View.GONE);
            itemView.getTvTime().setVisibility(View.GONE);
        } else {
            itemView.setState(1);
            // Builds one or two lines: with bill number "B1" and courier number "D2" the text is
            // "提单号: B1\n快递单号: D2", with only "D2" it is just "快递单号: D2", and with neither the
            // message view is hidden.
            if (!isEmpty(data.bnote_billnum) || !isEmpty(data.bnote_delinum)) {
                String msg = "";
                if (!isEmpty(data.bnote_billnum)) {
                    msg = "提单号: " + data.bnote_billnum;
                }
                if (isEmpty(data.bnote_billnum) && !isEmpty(data.bnote_delinum)) {
                    msg = "快递单号: " + data.bnote_delinum;
                } else if (!isEmpty(data.bnote_delinum)) {
                    msg += "\n快递单号: " + data.bnote_delinum;
                }
                itemView.getTvMsg().setText(msg);
            } else {
                itemView.getTvMsg().setVisibility(View.GONE);
            }
            if (!isEmpty(data.bnote_senddate)) {
                itemView.getTvTime().setText(data.bnote_senddate + "");
            } else {
                itemView.getTvTime().setVisibility(View.GONE);
            }
            // Passed bill row links to the bill-of-lading popup via SEE_DELINUM.
            itemView.setTvClickableText("查看提单", this, SEE_DELINUM);
        }
        container.addView(itemView);

        // Final row, passed only at index 5; its connector line is hidden because nothing follows
        // it.
        itemView = new LogisticsItemView(this);
        itemView.getTvTitle().setText("交易成功");
        if (order < 5) {
            itemView.setState(3);
        } else {
            itemView.setState(1);
        }
        itemView.getTvMsg().setVisibility(View.GONE);
        itemView.getTvTime().setVisibility(View.GONE);
        itemView.getVLine().setVisibility(View.GONE);
        container.addView(itemView);

        ((TextView) $(R.id.tv_begin)).setText(data.bnote_sport + "");
        ((TextView) $(R.id.tv_end)).setText(data.bnote_eport + "");

        // Each detail line below is hidden when its field is empty, but its text is set either
        // way.
        TextView tv = $(R.id.tv_order_no);
        if (isEmpty(data.bnote_ordernumber)) {
            tv.setVisibility(View.GONE);
        }
        tv.setText("订舱号：" + data.bnote_ordernumber);

        if (isEmpty(data.bnote_cus)) {
            $(R.id.tv_logistics_1).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_1);
        tv.setText("用户名：" + data.bnote_cus);

        if (isEmpty(data.bnote_transportstyle)) {
            $(R.id.tv_logistics_2).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_2);
        tv.setText("运输方式：" + data.bnote_transportstyle);

        if (isEmpty(data.bnote_ecountry)) {
            $(R.id.tv_logistics_3).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_3);
        tv.setText("目的国：" + data.bnote_ecountry);

        if (isEmpty(data.bnote_boxtype)) {
            $(R.id.tv_logistics_4).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_4);
        tv.setText("柜型/量：" + data.bnote_boxtype);

        if (isEmpty(data.bnote_floaddate)) {
            $(R.id.tv_logistics_5).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_5);
        tv.setText("预计装柜时间：" + data.bnote_floaddate);

        if (isEmpty(data.bnote_saildate)) {
            $(R.id.tv_logistics_6).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_6);
        tv.setText("船期：" + data.bnote_saildate);

        if (isEmpty(data.bnote_pnumber)) {
            $(R.id.tv_logistics_7).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_7);
        tv.setText("件数：" + data.bnote_pnumber);

        if (isEmpty(data.bnote_gweight)) {
            $(R.id.tv_logistics_8).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_8);
        tv.setText("毛重：" + data.bnote_gweight);

        if (isEmpty(data.bnote_volume)) {
            $(R.id.tv_logistics_9).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_9);
        tv.setText("体积：" + data.bnote_volume);

        // The notice uses two views, a label and a value, and both are hidden together when the
        // notice is empty.
        if (isEmpty(data.bnote_notice)) {
            $(R.id.tv_logistics_14).setVisibility(View.GONE);
        }
        if (isEmpty(data.bnote_notice)) {
            $(R.id.tv_logistics_15).setVisibility(View.GONE);
        }
        ((TextView) $(R.id.tv_logistics_14)).setText("通知人：");
        ((TextView) $(R.id.tv_logistics_15)).setText("" + data.bnote_notice);

        if (isEmpty(data.bnote_shipcompany)) {
            $(R.id.tv_logistics_16).setVisibility(View.GONE);
        }
        tv = $(R.id.tv_logistics_16);
        tv.setText("船公司：" + data.bnote_shipcompany);
    }

    /**
     * Tags handed to setTvClickableText and read back in onClick to choose which popup to open.
     */
    private static final int SEE_DELINUM = 1;
    private static final int SEE_ORDER = 2;
    private static final int SEE_FLOAD = 3;

    /**
     * Shows loading, then posts type 1, the id and ordertype 1 to ORDERSUPPLY; each callback hides
     * loading again.
     */
    private void getMessage() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.ORDERSUPPLY)
                .addParams("type", "1")
                .addParams("id", bnoteId + "")
                .addParams("ordertype", "1")
                .execute(new HttpManager.ResponseCallback<LogisticsDetailsResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(LogisticsDetailsResponse response) {
                        loading(false);
                        // A null body or null data keeps the previous detail and screen as they
                        // were.
                        if (response == null || response.data == null) return;
                        data = response.data;
                        setData();
                    }
                });
    }
}
