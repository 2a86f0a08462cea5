/*
 * Lets the user pick one bank, currency, bank card or company and hands the choice back to the
 * caller. The same int serves as the request code, the "type" extra and the adapter mode, so
 * start() ties the caller's onActivityResult code to what is listed here. init sets the title,
 * builds the adapter for that type, then calls one of three loaders. Each loader fetches a list
 * with the user's token and passes it to adapter.setData. Tapping an item returns it as the "info"
 * extra with RESULT_OK and finishes the screen.
 */
package com.norvavel.sxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxt.R;
import com.norvavel.sxt.adapter.BankCoinAdapter;
import com.norvavel.sxt.bean.SXTBankSelCardResponse;
import com.norvavel.sxt.bean.SXTBankSelRespnose;
import com.norvavel.sxt.bean.SXTCompanyResponse;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;

import java.util.List;

public class SXTSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These four values double as request codes for startActivityForResult and as the "type"
     * extra, so they must stay distinct.
     */
    public static final int REQUEST_CODE_BANK = 0;
    public static final int REQUEST_CODE_COIN = 1;
    public static final int REQUEST_CODE_BANK_CARD = 2;
    public static final int REQUEST_CODE_COMPANY = 3;
    public static void start(Activity mActivity,int type){
        Intent intent = new Intent(mActivity,SXTSelectActivity.class);
        intent.putExtra("type",type);
        // Because the request code equals type, a caller can tell from the request code alone
        // which bean class to read from "info".
        mActivity.startActivityForResult(intent,type);
    }
    private TextView tv_title;
    private RecyclerView recyclerView;
    private BankCoinAdapter adapter;
    private int type;
    @Override
    protected int getLayout() {
        return R.layout.sxt_activity_select_bank;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        $(R.id.iv_back).setOnClickListener(this);
        tv_title = $(R.id.tv_title);
        // A missing extra defaults to 0, so the screen then behaves as the bank picker.
        type = getIntent().getIntExtra("type",0);

        // Only the four known types set a title; any other value leaves the layout's default text.
        if(type == REQUEST_CODE_BANK){
            tv_title.setText(getResources().getString(R.string.bank));
        }else if(type == REQUEST_CODE_COIN){
            tv_title.setText(getResources().getString(R.string.currency));
        }else if(type == REQUEST_CODE_BANK_CARD){
            tv_title.setText(getResources().getString(R.string.sxt_sel_bank_card_title));
        } else if(type == REQUEST_CODE_COMPANY){
            tv_title.setText(getResources().getString(R.string.sxt_sel_company_title));
        }
        recyclerView = $(R.id.rv_select_bank);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BankCoinAdapter(type);
        recyclerView.setAdapter(adapter);
        // All three overloads return the tapped bean under the same "info" key. The caller must
        // read it back as the class that matches its request code.
        adapter.setOnItemClickListener(new BankCoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SXTBankSelRespnose bean) {
                    Intent intent = new Intent();
                    intent.putExtra("info",bean);
                    setResult(RESULT_OK,intent);
                    finish();
            }

            @Override
            public void onItemClick(SXTBankSelCardResponse bean) {
                Intent intent = new Intent();
                intent.putExtra("info",bean);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onItemClick(SXTCompanyResponse bean) {
                Intent intent = new Intent();
                intent.putExtra("info",bean);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Types 0, 1 and any unknown value fall through to getBankNames, which itself chooses
        // between the bank and currency endpoints.
        if(type == REQUEST_CODE_BANK_CARD){
            getBankCard();
        }else if(type == REQUEST_CODE_COMPANY){
            getCompany();
        }else{
            getBankNames();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    public void getBankNames() {
        // Type 0 uses the bank list endpoint; every other type reaching here, including 1, uses
        // the currency endpoint.
        String url = String.format("%s?token=%s",type == REQUEST_CODE_BANK ? SxtAPI.EXCHANGEBANKS:SxtAPI.EXCHANGECURRENTS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SXTBankSelRespnose>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<SXTBankSelRespnose> response) {
                if (response != null) {
                    // A null response leaves the list as it was; an empty list is passed on as is.
                    adapter.setData(response);
                }
            }
        });
    }

    public void getBankCard(){
        String url = String.format("%s?token=%s",SxtAPI.BANKACCOUNTS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SXTBankSelCardResponse>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<SXTBankSelCardResponse> response) {
                if (response != null) {
                    adapter.setData(response);
                }
            }
        });
    }
    public void getCompany(){
        String url = String.format("%s?token=%s",SxtAPI.GETCOMPANYS, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<SXTCompanyResponse>>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(List<SXTCompanyResponse> response) {
                if (response != null) {
                    adapter.setData(response);
                }
            }
        });
    }
}
