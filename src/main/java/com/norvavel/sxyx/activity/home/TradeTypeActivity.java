/*
 * Form where the user picks one of three trade types and, for type 1, fills in budget, delivery
 * address, dispatch, currency, payment terms and the start and destination ports, then returns the
 * result to the caller. start passes a TradeInfo in, and init restores the type highlight and, for
 * type 1, the saved fields. Ports and address come back through onActivityResult, while currency
 * and terms come from option pickers built by select. tv_ok runs check, which validates the type-1
 * fields, copies them into tradeInfo and finishes with RESULT_OK. change keeps one of the three
 * buttons highlighted and shows the detail section only for btn_trade.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.AddressListActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The object being edited and returned: either the one passed in or a new one of type 1.
     */
    private TradeInfo tradeInfo;

    private List<String> pay_list;
    private List<String> exchange_list;

    private Button btn_trade;
    private Button btn_sale;
    private Button btn_proxy;

    /**
     * The highlighted type button; change repaints it as the previous button whenever another is
     * chosen.
     */
    private Button select;


    private EditText et_money;
    private TextView tv_address;
    private EditText et_dispatch;
    private TextView tv_checkout;
    private TextView tv_pay;
    private TextView tv_start;
    private TextView tv_destination;

    private View layout_trade;

    /**
     * Kept apart from request codes 0 and 1, which onActivityResult reads as the start and
     * destination port results.
     */
    private static final int REQUESTCODE_ADDRESS = 6;

    /**
     * The caller receives the edited TradeInfo under the extra key "TradeInfo", whose
     * capitalization differs from the "tradeInfo" input key used here.
     */
    public static void start(Activity activity, int requestCode, TradeInfo info) {
        Intent intent = new Intent(activity, TradeTypeActivity.class);
        intent.putExtra("tradeInfo", info);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_trade_type;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        layout_trade = $(R.id.layout_trade);


        btn_trade = $(R.id.btn_trade);
        btn_sale = $(R.id.btn_sale);
        btn_proxy = $(R.id.btn_proxy);

        // Must be set before any change call, since change repaints select as the unselected
        // button.
        select = btn_trade;


        et_money = $(R.id.et_money);
        et_dispatch = $(R.id.et_dispatch);
        tv_checkout = $(R.id.tv_checkout);
        tv_pay = $(R.id.tv_pay);
        tv_address = $(R.id.tv_address);
        tv_start = $(R.id.tv_start);
        tv_destination = $(R.id.tv_destination);


        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_ok).setOnClickListener(this);

        btn_trade.setOnClickListener(this);
        btn_sale.setOnClickListener(this);
        btn_proxy.setOnClickListener(this);
        $(R.id.layout_start).setOnClickListener(this);
        $(R.id.layout_destination).setOnClickListener(this);
        $(R.id.layout_checkout).setOnClickListener(this);
        $(R.id.layout_pay).setOnClickListener(this);
        $(R.id.layout_address).setOnClickListener(this);

        TradeInfo info = getIntent().getParcelableExtra("tradeInfo");

        if(info == null) {
            tradeInfo = new TradeInfo();
        } else {

            tradeInfo = info;

            // Type 1 calls change(btn_trade), which does nothing because select already points
            // there, and copies every saved field into the form. Types 2 and 3 only move the
            // highlight and hide the detail section; their saved fields stay in tradeInfo but are
            // not shown. Any other type leaves the form as for type 1 while tradeInfo keeps that
            // value.
            if(info.type == 1) {

                change(btn_trade);

                et_money.setText(info.budget);
                tv_address.setText(info.address);
                et_dispatch.setText(info.dispatch);
                tv_checkout.setText(info.exchange);
                tv_pay.setText(info.pay_type);
                tv_start.setText(info.start);
                tv_destination.setText(info.end);

            } else if(info.type == 2) {

                change(btn_sale);

            } else if(info.type == 3) {

                change(btn_proxy);
            }

        }

        // Options for the two pickers, built in init so they exist before any click can open a
        // picker.
        pay_list = new ArrayList<>();
        exchange_list = new ArrayList<>();

        // Payment terms are fixed codes; the currencies below come from string resources.
        pay_list.add("FOB");
        pay_list.add("CIF");
        pay_list.add("CFR");
        pay_list.add("EXW");

        exchange_list.add(getString(R.string.dollar));
        exchange_list.add(getString(R.string.rmb));
        exchange_list.add(getString(R.string.euro));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_ok:
                //提交
                check();
                break;
            case R.id.btn_trade:
                // Each button stores its type in tradeInfo before repainting, so check sees the
                // type that is on screen.
                tradeInfo.type = 1;
                change(btn_trade);
                break;
            case R.id.btn_sale:
                tradeInfo.type = 2;
                change(btn_sale);
                break;
            case R.id.btn_proxy:
                tradeInfo.type = 3;
                change(btn_proxy);
                break;
            case R.id.layout_start:
                //起运港口
                ChoosePortActivity.start(this, 0, 0);
                break;
            case R.id.layout_destination:
                //目的港口
                ChoosePortActivity.start(this, 1, 1);
                break;
            case R.id.layout_address:
                //选择收货地址
                AddressListActivity.start(this, 1, REQUESTCODE_ADDRESS);
                break;
            case R.id.layout_pay:
                //选择付款方式
                select(pay_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 is the chosen row of the single-column picker and indexes the
                        // same list that was passed to select.
                        tv_pay.setText(pay_list.get(options1));
                    }
                });
                break;
            case R.id.layout_checkout:
                select(exchange_list, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        tv_checkout.setText(exchange_list.get(options1));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * For type 1, fields are checked in screen order; the first one isEmpty reports blank shows
     * its prompt and stops the submit. Only when all pass are the texts copied into tradeInfo.
     * Types 2 and 3 skip both validation and copying.
     */
    private void check() {

        // 只有贸易类型需要填写详细信息
        if(tradeInfo.type == 1) {

            if(isEmpty(et_money.getText())) {
                ToastUtil.getInstance().show(R.string.please_input_budget);
                return;
            }

            if(isEmpty(tv_address.getText())) {
                ToastUtil.getInstance().show(R.string.please_select_address);
                return;
            }

            if(isEmpty(et_dispatch.getText())) {
                ToastUtil.getInstance().show(R.string.please_select_dispatch);
                return;
            }

            if(isEmpty(tv_checkout.getText())) {
                ToastUtil.getInstance().show(R.string.please_select_checkout);
                return;
            }

            if(isEmpty(tv_pay.getText())) {
                ToastUtil.getInstance().show(R.string.please_select_pay);
                return;
            }

            if(isEmpty(tv_start.getText())) {
                ToastUtil.getInstance().show(R.string.please_select_start);
                return;
            }

            if(isEmpty(tv_destination.getText())) {
                ToastUtil.getInstance().show(R.string.please_select_destination);
                return;
            }


            tradeInfo.budget = et_money.getText().toString();
            tradeInfo.address = tv_address.getText().toString();
            tradeInfo.dispatch = et_dispatch.getText().toString();
            tradeInfo.exchange = tv_checkout.getText().toString();
            tradeInfo.pay_type = tv_pay.getText().toString();
            tradeInfo.start = tv_start.getText().toString();
            tradeInfo.end = tv_destination.getText().toString();
        }

        setResult(Activity.RESULT_OK, new Intent().putExtra("TradeInfo",tradeInfo));
        finish();

    }


    /**
     * Does nothing when btn is already highlighted. Otherwise it gives btn the highlight colors,
     * restores the previous button's plain colors, records btn in select, and shows layout_trade
     * only when btn is btn_trade; for example, pressing btn_sale from the trade state hides the
     * detail section.
     */
    private void change(Button btn) {

        if(btn != select) {

            btn.setBackgroundColor(0xFF2C83F2);
            btn.setTextColor(0xFFFFFFFF);

            select.setBackgroundColor(0xFFEFEFF4);
            select.setTextColor(0xFF1A1A1A);

            select = btn;


            layout_trade.setVisibility(btn == btn_trade ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Builds and shows a one-column option picker over data; the choice reaches the given listener
     * as a row index.
     */
    private void select(List<?> data, OptionsPickerView.OnOptionsSelectListener onOptionsSelectListener) {
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, onOptionsSelectListener);
        builder.setSubmitText(getString(R.string.ok));//确定按钮文字
        builder.setCancelText(getString(R.string.cancle));//取消按钮文字
        builder.setTitleText(getString(R.string.please_select));//标题
        builder.setTitleSize(20);//标题文字大小
        builder.setSubCalSize(18);//确定和取消文字大小
        builder.setContentTextSize(18);//滚轮文字大小
        builder.setTitleColor(0xFF1A1A1A);//标题文字颜色
        builder.setSubmitColor(0xFF1A1A1A);//确定按钮文字颜色
        builder.setCancelColor(0xFF1A1A1A);//取消按钮文字颜色
        builder.setTitleBgColor(0xfff0f0f0);//标题背景颜色
        builder.setBgColor(0xffffffff);//滚轮背景颜色
        // Empty unit labels on all three columns.
        builder.setLabels("", "", "");
        builder.isCenterLabel(true);
        builder.setCyclic(false, false, false);//循环与否
        // Preselects index 1, the second entry, for example CIF in the payment list.
        builder.setSelectOptions(1, 1, 1);  //设置默认选中项
        builder.setOutSideCancelable(true);//点击外部dismiss
        OptionsPickerView pickerView = builder.build();
        pickerView.setPicker(data);
        pickerView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 0) {
                String s = data.getStringExtra("select");
                tv_start.setText(s);
                tradeInfo.start =s;
            } else if(requestCode == 1) {
                String s = data.getStringExtra("select");
                tv_destination.setText(s);
                tradeInfo.end =s;
            } else if(requestCode == REQUESTCODE_ADDRESS) {
                String s = data.getStringExtra("address");
                tv_address.setText(s);
            }
        }
    }

    /**
     * Values carried between the caller and this screen through Intent extras. type 1 goes with
     * btn_trade and the detail fields, 2 with btn_sale, and 3 with btn_proxy.
     */
    public static class TradeInfo  implements Parcelable {

        /**
         * Both this constructor and the field initializer set type to 1 by default.
         */
        public TradeInfo() {
            this.type = 1;
        }
        public int type = 1;
        public String budget;
        public String address;
        public String dispatch;
        public String exchange;
        public String pay_type;
        public String start;
        public String end;

        /**
         * Reads fields in the same order writeToParcel writes them, an int then seven strings;
         * changing one order without the other assigns values to the wrong fields.
         */
        protected TradeInfo(Parcel in) {
            type = in.readInt();
            budget = in.readString();
            address = in.readString();
            dispatch = in.readString();
            exchange = in.readString();
            pay_type = in.readString();
            start = in.readString();
            end = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(budget);
            dest.writeString(address);
            dest.writeString(dispatch);
            dest.writeString(exchange);
            dest.writeString(pay_type);
            dest.writeString(start);
            dest.writeString(end);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by getParcelableExtra in init to rebuild a TradeInfo from the Intent.
         */
        public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
            @Override
            public TradeInfo createFromParcel(Parcel in) {
                return new TradeInfo(in);
            }

            @Override
            public TradeInfo[] newArray(int size) {
                return new TradeInfo[size];
            }
        };
    }
}
