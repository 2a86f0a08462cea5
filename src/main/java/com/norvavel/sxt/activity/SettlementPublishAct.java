/*
 * Builds and submits a settlement request. The user picks a bank card through SXTSelectActivity,
 * enters an amount, sees it converted at that card's rate, and then publishes. init loads the
 * user's quota and watches the amount field, and onActivityResult stores the chosen card in
 * bankSelInfo, shows its details and calls getRates. rate is shared between the text watcher and
 * getRates, so the converted amount is computed by whichever of typing and the rate reply happens
 * last. Publishing posts the card fields with the raw amount text and closes the screen on
 * success.
 */
package com.norvavel.sxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.QuotasResponse;
import com.norvavel.sxt.bean.RatesResponse;
import com.norvavel.sxt.bean.SXTBankSelCardResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

/**
 * 结算发布
 */
public class SettlementPublishAct extends BaseActivity implements View.OnClickListener {

    private EditText ed_money;

    private LinearLayout ll_sel;

    private LinearLayout ll_sel_bank;

    private TextView tv_bank_name;
    private TextView tv_bank_number;
    private ImageView iv_bank_head;
    private TextView tv_remaining_amount;
    private TextView tv_bank_money;
    private TextView tv_settlement_symbol;

    private TextView tv_yuan;
    private TextView tv_rate;


    /**
     * Card returned by the selection screen. It is null until one is chosen, and tv_publish will
     * not submit while it is null.
     */
    private SXTBankSelCardResponse bankSelInfo;

    private String creditUsable;
    /**
     * Rate text from the rates endpoint for the selected card. Until getRates succeeds it is null
     * and the converted amount stays blank.
     */
    private String rate;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettlementPublishAct.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.sxt_act_settlement_publish;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText(getString(R.string.sxt_settlement_publish));

        ed_money = $(R.id.ed_money);

        ll_sel = $(R.id.ll_sel);
        ll_sel_bank = $(R.id.ll_sel_bank);

        tv_bank_name = $(R.id.tv_bank_name);
        tv_bank_number = $(R.id.tv_bank_number);
        iv_bank_head = $(R.id.iv_bank_head);
        tv_remaining_amount = $(R.id.tv_remaining_amount);
        tv_bank_money = $(R.id.tv_bank_money);
        tv_settlement_symbol = $(R.id.tv_settlement_symbol);
        tv_rate = $(R.id.tv_rate);
        tv_yuan = $(R.id.tv_yuan);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_delete).setOnClickListener(this);
        $(R.id.tv_publish).setOnClickListener(this);
        ll_sel.setOnClickListener(this);
        ll_sel_bank.setOnClickListener(this);

        ed_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // The converted amount is cleared when either the typed amount or the rate is
                // missing.
                if (StringUtil.isEmpty(s.toString()) || StringUtil.isEmpty(rate)) {
                    tv_yuan.setText("");
                } else {
                    // The converted amount is amount times rate, e.g. 100 at rate 6.5 shows 650.0.
                    // Text that is not yet a number, such as a lone ".", shows no amount.
                    try {
                        BigDecimal amount = new BigDecimal(s.toString());
                        BigDecimal rateValue = new BigDecimal(rate);
                        tv_yuan.setText(amount.multiply(rateValue).toString());
                    } catch (NumberFormatException e) {
                        tv_yuan.setText("");
                    }
                }
            }
        });

        getQuotas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Clearing the field fires the text watcher, which also blanks the converted
                // amount.
                ed_money.setText("");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_sel:
            // The empty prompt and the filled card view both open the same picker, so the user can
            // change the card after choosing one.
            case R.id.ll_sel_bank:
                SXTSelectActivity.start(this, SXTSelectActivity.REQUEST_CODE_BANK_CARD);
                break;
            case R.id.tv_publish:
                if (bankSelInfo == null) {
                    ToastUtil.getInstance().show(R.string.sxt_choose_bank_card);
                    return;
                }
                pubshSettlement();
                break;
        }
    }

    /**
     * Posts the settlement with the amount sent exactly as typed; only the presence of a card is
     * checked before this call. bankId is joined with an empty string so it travels as a parameter
     * string. On success the screen shows a toast and closes. On error or failure only the loading
     * state is cleared, so the user stays here and can try again.
     */
    private void pubshSettlement() {
        loading(true);
        HttpManager.post().url(SxtAPI.SETTLEMENTEXCHANGES)
                .addParams("bankAccountNo", bankSelInfo.getBankAccountNo())
                .addParams("settleAmount", ed_money.getText().toString())
                .addParams("coinCode", bankSelInfo.getCoinCode())
                .addParams("bankId", bankSelInfo.getBankId() + "")
                .addParams("bankName", bankSelInfo.getBankName())
                .addParams("coinName", bankSelInfo.getCoinName())
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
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
                    public void onSuccess(Object response) {
                        loading(false);
                        ToastUtil.getInstance().show(getString(R.string.sxt_apply_success));
                        finish();
                    }
                });

    }

    /**
     * Shows my_quota through the sxt_credit_usable format string and keeps it in creditUsable,
     * with null stored as an empty string. Errors and failures are ignored.
     */
    public void getQuotas() {
        String url = String.format("%s?token=%s", SxtAPI.QUOTAS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<QuotasResponse>() {
            @Override
            public void onSuccess(QuotasResponse response) {
                if (response != null) {
                    tv_remaining_amount.setText(getString(R.string.sxt_credit_usable, response.getMy_quota()));
                    creditUsable = response.getMy_quota() == null ? "" : response.getMy_quota();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Needs bankSelInfo to be set, because the query takes the card's coinCode and bankId. It is
     * called only from onActivityResult after a card has been stored.
     */
    public void getRates() {
        String url = String.format("%s?token=%s&coinCode=%s&bankId=%s", SxtAPI.RATES,
                UserInfoCache.getInstance().getUserInfo().token,
                bankSelInfo.getCoinCode(), bankSelInfo.getBankId());

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<RatesResponse>() {
            @Override
            public void onSuccess(RatesResponse response) {
                if (response != null) {
                    rate = response.getRate();
                    tv_rate.setText(bankSelInfo.getCoinName() + getResources().getString(R.string.sxt_rate) + "：" + rate);
                    // The rate can arrive after the user has already typed, when the text watcher
                    // ran with no rate. So the conversion is redone here, and an empty amount
                    // leaves the converted text as it is.
                    if (StringUtil.isEmpty(ed_money.getText().toString())) {
                        return;
                    }
                    try {
                        BigDecimal amount = new BigDecimal(ed_money.getText().toString());
                        BigDecimal rateValue = new BigDecimal(rate);
                        tv_yuan.setText(amount.multiply(rateValue).toString());
                    } catch (NumberFormatException e) {
                        tv_yuan.setText("");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one passed to SXTSelectActivity.start; the chosen card comes
        // back under "info".
        if (resultCode == Activity.RESULT_OK && requestCode == SXTSelectActivity.REQUEST_CODE_BANK_CARD) {
            bankSelInfo = (SXTBankSelCardResponse) data.getSerializableExtra("info");
            // A result that carries no card stops here, before the views are switched or a rate is
            // requested.
            if (bankSelInfo == null) {
                return;
            }
            ll_sel.setVisibility(View.GONE);
            ll_sel_bank.setVisibility(View.VISIBLE);

            // The rate request is asynchronous, so starting it before the card details are filled
            // in does not delay them. Its reply updates tv_rate and tv_yuan later.
            getRates();

            tv_bank_name.setText(String.format("%s（%s）", bankSelInfo.getBankName(), bankSelInfo.getCoinName()));

            // Only the last four digits are shown, for example "123456789" shows "6789". Numbers
            // of four digits or fewer are shown whole, and a null number shows the label alone.
            if (bankSelInfo.getBankAccountNo() != null) {
                if (bankSelInfo.getBankAccountNo().length() > 4) {
                    int lenght = bankSelInfo.getBankAccountNo().length();
                    String number = bankSelInfo.getBankAccountNo().substring(lenght - 4, lenght);
                    tv_bank_number.setText(String.format(getResources().getString(R.string.tail_number) + "%s", number));
                } else {
                    tv_bank_number.setText(String.format(getResources().getString(R.string.tail_number) + "%s", bankSelInfo.getBankAccountNo()));
                }
            } else {
                tv_bank_number.setText(getResources().getString(R.string.tail_number));
            }
            // Currency.getInstance accepts only an ISO 4217 code and throws
            // IllegalArgumentException otherwise, so the card's coin code must be one. The symbol
            // is looked up for Locale.CHINA and is used for both the input prefix and the balance
            // line.
            Currency currency = Currency.getInstance(bankSelInfo.getCoinCode());
            String symbol = currency.getSymbol(Locale.CHINA);

            tv_settlement_symbol.setText(symbol);
            tv_bank_money.setText(getResources().getString(R.string.sxt_balance) + "：" + symbol + bankSelInfo.getMoney());
            ImageLoaderImpl.getInstance().displayNoCrop(bankSelInfo.getLogo_pic(), iv_bank_head);
        }
    }
}
