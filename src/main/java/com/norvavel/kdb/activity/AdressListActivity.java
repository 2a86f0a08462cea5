/*
 * Shows a customer's addresses in a single-column list and returns the one the user taps to the
 * calling activity. start launches it for a result with the customer id. init reads that id, wires
 * the list and the back and add buttons, and then getData fetches the addresses using the cached
 * user token. The response is parsed with Gson and handed to CustomerAdapter. Each row stores its
 * DataBean as the view tag, so a tap can put that address into the result intent and finish the
 * screen.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.AdressListBean;
import com.norvavel.kdb.widget.OKHttpUitls;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;

import java.util.List;

public class AdressListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_adress;
    private CustomerAdapter adapter;
    /**
     * Empty until init replaces it with the intent extra, and then inserted as-is into the
     * address-list query string.
     */
    private String customer_id = "";

    /**
     * The request code is passed straight to startActivityForResult, so the caller's
     * onActivityResult must check for the same value.
     */
    public static void start(Activity context,int requestCode, String customer_id) {
        Intent starter = new Intent(context, AdressListActivity.class);
        starter.putExtra("customer_id", customer_id);
        context.startActivityForResult(starter,requestCode);

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        customer_id = getIntent().getStringExtra("customer_id");
        rv_adress = $(R.id.rv_adress);
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        rv_adress.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new CustomerAdapter();
        rv_adress.setAdapter(adapter);

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.iv_add).setOnClickListener(this);
        // Runs after the adapter is attached because the success callback calls adapter.setData.
        getData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_add:
                AddCustomerActivity.start(this,null);
                break;
        }
    }



    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_adress;
    }

    private void getData() {


        OKHttpUitls okHttpUitls = new OKHttpUitls();
        // The token is read directly from the cached user info, so user info must be cached before
        // this screen opens; customer_id and the token go into the URL without encoding.
        okHttpUitls.get(String.format("%s?customer_id=%s&token=%s", KdbAPI.CUSTOMER_ADDRESS_LIST,customer_id, UserInfoCache.getInstance().getUserInfo().token));
        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void success(String response) {
                // The raw body is parsed with Gson; on a null or empty data list the adapter keeps
                // its previous rows, which on the first load means zero rows.
                AdressListBean info = new Gson().fromJson(response, AdressListBean.class);
                loading(false);
                if (info.getData() != null && info.getData().size() > 0) {
                    adapter.setData(info.getData());
                }
            }
        });
    }

    //region    handle some events

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);

    }


    //endregion

    private  class CustomerAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Null until the first non-empty response, and getItemCount reports 0 while it is null.
         */
        private List<AdressListBean.DataBean> mList;

        private void setData(List<AdressListBean.DataBean> list) {
            mList = list;
            // The whole list is replaced, so every row is redrawn.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single view type, so every row inflates the same item layout.
            return 0;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shippingchoiceitem, parent, false);
            return new AdressListActivity.CustomerAdapter.ViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Errors while binding are only printed, which leaves a recycled row showing its
            // earlier content.
            try {
                holder.bindData(mList.get(position));
            }catch (Exception e){e.printStackTrace();}

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                // The id is taken from the R class of another package, so the item layout must
                // contain that id.
                this.tv_name = $(com.norvavel.sxt.R.id.tv_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tag was set in bindData, so it holds the DataBean of the row currently
                // shown.
                AdressListBean.DataBean customerInfo = (AdressListBean.DataBean) itemView.getTag();

                    Intent intent = new Intent();
                    intent.putExtra("address",customerInfo.getAddress());
                    // RESULT_OK with the "address" extra is what the caller of start receives.
                    setResult(RESULT_OK,intent);
                    AdressListActivity.this.finish();



            }

            @Override
            public void bindData(Object object) {
                // Storing the bean as the tag lets onClick recover it without tracking the adapter
                // position.
                itemView.setTag(object);

                AdressListBean.DataBean customerInfo = (AdressListBean.DataBean) object;
                tv_name.setText(customerInfo.getAddress());
            }
        }

    }



}
