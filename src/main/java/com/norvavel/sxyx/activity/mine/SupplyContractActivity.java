/*
 * Shows one supply contract: init reads a state flag and a contract id from the intent, and
 * getData posts the id with the user's token to the server. On success the response goes into the
 * inner adapter, which is only then attached to the list. The list has one header row with the
 * bank, deposit, buyer, seller and date fields, followed by one row per product; the state flag
 * decides whether the invoice section in the header is shown. Tapping a product row opens the
 * contract detail screen with that product's id.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.SupplyContractResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SupplyContractActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 0 hides the invoice section in the header; any other value shows it. Defaults to 0 when the
     * extra is missing.
     */
    private int state;
    /**
     * Contract id, sent as the "id" parameter of the request.
     */
    private String id;
    private RecyclerView rv_contract;
    private SupplyContractAdapter adapter;
    /**
     * init reads both extras back under these same keys, "state" and "id".
     */
    public static void start(Context context,int state,String id){
        Intent intent = new Intent(context,SupplyContractActivity.class);
        intent.putExtra("state",state);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_purchase_contract;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        state = getIntent().getIntExtra("state",0);
        id = getIntent().getStringExtra("id");
        ((TextView)$(R.id.tv_title)).setText(R.string.supply_contract);
        $(R.id.iv_back).setOnClickListener(this);
        rv_contract = $(R.id.rv_contract);
        rv_contract.setLayoutManager(new LinearLayoutManager(this));
        // Created here but attached only in getData after setData, because getItemCount reads
        // supplyContractData and needs it to be set.
        adapter = new SupplyContractAdapter();
        getData();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            onBackPressed();
        }
    }
    private void getData(){

        // The request also sends the cached user's userCenterToken, so user info must be present.
        HttpManager.post().url(WebAPI.SALESGETSUPPLYMESS)
                .addParams("id",id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .execute(new HttpManager.ResponseCallback<SupplyContractResponse>() {
                    @Override
                    public void onSuccess(SupplyContractResponse result) {
                        // Nothing is shown when data is null; errors and failures are also
                        // ignored, leaving the list empty.
                        if(result.data != null){
                            adapter.setData(result.data);
                            rv_contract.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }
    /**
     * Row 0 is the header, bound from baseMess; each row n from 1 up shows product n-1 of
     * tempProduct.
     */
    private class SupplyContractAdapter extends RecyclerView.Adapter<VH>{
        private SupplyContractResponse.SupplyContractData supplyContractData;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {

            // Only position 0 yields view type 0, because getItemViewType returns the position;
            // every other position gets the goods layout.
            if(viewType == 0){
                return new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_supply_contract_top,parent,false));
            }else{

                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_contract_goods,parent,false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Any exception thrown while fetching the row's data is printed and leaves the row
            // unbound.
            try {
                if(position == 0){

                    holder.bindData(supplyContractData.baseMess);
                }else{
                    // Shifted by one because row 0 is the header: position 3 binds
                    // tempProduct.get(2).
                    holder.bindData(supplyContractData.tempProduct.get(position-1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void setData(SupplyContractResponse.SupplyContractData supplyContractData){
            this.supplyContractData = supplyContractData;
        }
        @Override
        public int getItemCount() {
            // One header row plus one per product: three products give 4 rows, and a null list
            // gives only the header.
            return supplyContractData.tempProduct != null ? (1+supplyContractData.tempProduct.size()) : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type; onCreateViewHolder only separates 0, the header,
            // from all the rest.
            return position;
        }

        private class ViewHolder extends VH {
            ImageView iv_image;
            TextView tv_name;
            TextView tv_number;
            TextView tv_price;
            TextView tv_total_price;
            TextView tv_size;
            /**
             * The click listener reads the tag at click time, so it opens whichever product was
             * bound to this row last.
             */
            public ViewHolder(final View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                tv_number = $(R.id.tv_number);
                tv_price = $(R.id.tv_price);
                tv_total_price = $(R.id.tv_total_price);
                tv_size = $(R.id.tv_size);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContractDetailActivity.start(v.getContext(),(String)itemView.getTag());
                    }
                });
            }

            @Override
            public void bindData(Object data) {
                try {
                    SupplyContractResponse.ProductInfo productInfo = (SupplyContractResponse.ProductInfo) data;
                    // Stores the product id as the row tag for the click listener set in the
                    // constructor.
                    itemView.setTag(productInfo.id);
                    tv_name.setText(productInfo.name);
                    tv_number.setText(productInfo.total);
                    tv_price.setText(productInfo.buy_price);
                    tv_total_price.setText(productInfo.price);
                    tv_size.setText(productInfo.TotalVolume);
                    // An image is loaded only when the list exists and its first entry is
                    // non-empty; otherwise iv_image is left as it was.
                    if(productInfo.img != null && productInfo.img.size() > 0 && !isEmpty(productInfo.img.get(0))){
                        ImageLoaderImpl.getInstance().display(productInfo.img.get(0),iv_image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        private class TopViewHolder extends VH{

            TextView tv_delivery_time;
            TextView tv_pay_time;
            TextView tv_name;
            TextView tv_bank_number;
            TextView tv_bank_name;
            TextView tv_downpayment;
            TextView tv_price_clause;
            TextView tv_buyer;
            TextView tv_salesman;
            View layout_ballot;
            TextView tv_ballot_name;
            TextView tv_ballot_factory;
            TextView tv_ballot_taxrate;
            TextView tv_ballot_money;
            TextView tv_require;
            TopViewHolder(View itemView) {
                super(itemView);
                tv_delivery_time = $(R.id.tv_delivery_time);
                tv_pay_time = $(R.id.tv_pay_time);
                tv_name = $(R.id.tv_name);
                tv_bank_number = $(R.id.tv_bank_number);
                tv_bank_name = $(R.id.tv_bank_name);
                tv_downpayment = $(R.id.tv_downpayment);
                tv_price_clause = $(R.id.tv_price_clause);
                tv_buyer = $(R.id.tv_buyer);
                tv_salesman = $(R.id.tv_salesman);
                layout_ballot = $(R.id.layout_ballot);
                tv_ballot_name = $(R.id.tv_ballot_name);
                tv_ballot_factory = $(R.id.tv_ballot_factory);
                tv_ballot_taxrate = $(R.id.tv_ballot_taxrate);
                tv_ballot_money = $(R.id.tv_ballot_money);
                tv_require = $(R.id.tv_require);
            }

            @Override
            public void bindData(Object data) {
                try {
                    SupplyContractResponse.SupplyContractInfo supplyContractInfo = (SupplyContractResponse.SupplyContractInfo) data;
                    tv_name.setText(supplyContractInfo.bank_account);
                    tv_bank_number.setText(supplyContractInfo.bank_number);
                    tv_bank_name.setText(supplyContractInfo.bank_deposit);
                    tv_downpayment.setText(supplyContractInfo.deposit);
                    tv_buyer.setText(supplyContractInfo.buyer_name);
                    tv_salesman.setText(supplyContractInfo.seller_name);
                    // Reads the activity's state: 0 hides the invoice block and skips its fields.
                    if(state == 0){
                        layout_ballot.setVisibility(View.GONE);
                    }else{
                        layout_ballot.setVisibility(View.VISIBLE);
                        tv_ballot_name.setText(supplyContractInfo.kp_pro_name);
                        tv_ballot_factory.setText(supplyContractInfo.kp_factory);
                        tv_ballot_taxrate.setText(supplyContractInfo.kp_tax);
                        tv_ballot_money.setText(supplyContractInfo.kp_money);
                    }
                    // Dates are parsed and reformatted with the same pattern, so any text after
                    // the yyyy-MM-dd part, such as a time, is dropped from the display.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        // Text that does not begin with this pattern throws ParseException, which
                        // is swallowed and leaves the label unchanged; a null value instead
                        // reaches the outer catch, which also skips the payment date.
                        Date date = sdf.parse(supplyContractInfo.delivery_time);
                        tv_delivery_time.setText(sdf.format(date));

                    } catch (ParseException e) {
                    }
                    try {
                        // Handled the same way as the delivery date.
                        Date date = sdf.parse(supplyContractInfo.fukuan_time);
                        tv_pay_time.setText(sdf.format(date));
                    } catch (ParseException e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
