/*
 * Shows the user's saved addresses fetched from WebAPI.GETADDRESS, in one of two modes set by the
 * "type" extra. With 0, a long press asks to delete an address; with 1, a tap returns the chosen
 * address to the caller and closes the screen. After a load, addressInfoList and the adapter's
 * mList are the same List object, so removing an item after a successful delete also shrinks what
 * the adapter shows. Adding goes through NewAddressActivity, and an OK result from it triggers a
 * full reload.
 */
package com.norvavel.sxyx.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.AddressListResponse;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;

import java.util.List;

public class AddressListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code that ties the result from NewAddressActivity to the reload in onActivityResult.
     */
    private static final int REQUESTCODE_ADDRESS = 6;
    private RecyclerView rv_address;
    private AddressAdapter adapter;
    public List<AddressListResponse.AddressInfo> addressInfoList;
    private View layout_empty;
    /**
     * Mode from the "type" extra: 0 is manage and delete, 1 is pick and return. It stays 0 when
     * the extra is absent.
     */
    private int type;
    /**
     * Starts the screen without asking for a result, so a pick made in mode 1 has no caller
     * waiting for setResult.
     */
    public static void start(Context from,int type){
        Intent intent = new Intent(from,AddressListActivity.class);
        intent.putExtra("type", type);
        from.startActivity(intent);
    }

    /**
     * In mode 1 the caller receives RESULT_OK with the "address" extra under the requestCode given
     * here.
     */
    public static void start(Activity from , int type, int requestCode){
        Intent intent = new Intent(from, AddressListActivity.class);
        intent.putExtra("type", type);
        from.startActivityForResult(intent, requestCode);
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_myaddress;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        // The field's current value, 0, is the default. Any value other than 0 gets the select
        // title, but only 1 makes a tap return an address.
        type = getIntent().getIntExtra("type", type);
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(type == 0 ? R.string.address_manage: R.string.select_address);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_add).setOnClickListener(this);
        $(R.id.btn_add).setOnClickListener(this);
        layout_empty = $(R.id.layout_empty);
        rv_address = $(R.id.rv_address);
        rv_address.setLayoutManager(new LinearLayoutManager(this));
        rv_address.addItemDecoration(new SpacingDecoration(0,10));
        adapter = new AddressAdapter();
        rv_address.setAdapter(adapter);
        // The first load shows no loading indicator, but every callback of getAddress still calls
        // loading(false).
        getAddress();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_add:
            case R.id.btn_add:
                NewAddressActivity.start(this, REQUESTCODE_ADDRESS);
                break;
            default:
        }
    }

    /**
     * 地址列表
     */
    private void getAddress() {
        HttpManager.post()
                .url(WebAPI.GETADDRESS)
                .execute(new HttpManager.ResponseCallback<AddressListResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                    }

                    @Override
                    public void onSuccess(AddressListResponse t) {
                        loading(false);
                        // A missing or empty list shows the empty layout and returns without
                        // calling setData.
                        if (t.data == null || t.data.size()==0){
                            layout_empty.setVisibility(View.VISIBLE);
                            return;
                        }
                        layout_empty.setVisibility(View.GONE);
                        // The adapter gets this same reference, which deleteAddress relies on when
                        // it removes a row by index.
                        addressInfoList = t.data;
                        adapter.setData(addressInfoList);
                    }
                });

    }

    /**
     * 删除地址
     * @param position item's position which to delete
     */
    private void deleteAddress(final int position) {
        loading(true);
        HttpManager.post()
                .url(WebAPI.DELADDRESS)
                .addParams("address_id",addressInfoList.get(position).address_id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse t) {
                        loading(false);
                        ToastUtil.getInstance().show(R.string.delete_success);
                        addressInfoList.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Example: deleting the only address leaves size 0, so the empty layout
                        // becomes visible again.
                        layout_empty.setVisibility(addressInfoList.size() > 0?View.GONE:View.VISIBLE);
                    }
                });
    }

    /**
     * Binds each AddressInfo to an item_address row. mList is null until the first non-empty load,
     * and getItemCount treats null as zero rows.
     */
    private class AddressAdapter extends RecyclerView.Adapter<VH>{

        List<AddressListResponse.AddressInfo> mList;
        private void setData(List<AddressListResponse.AddressInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.bindData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
        private class ViewHolder extends VH {

            /**
             * Field initializers run right after super(itemView) returns, before the constructor
             * body sets the listeners.
             */
            TextView tv_address = $(R.id.tv_address);
            TextView tv_detail = $(R.id.tv_detail);
            ImageView iv_select = $(R.id.iv_select);
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only mode 1 acts on a tap. The result joins the two lines as bound:
                        // province, city and area, then address_others. So parts "P", "C", "A" and
                        // "D" give "PCAD".
                        if (type==1){
                            iv_select.setVisibility(View.VISIBLE);
                            setResult(RESULT_OK,new Intent().putExtra("address",tv_address.getText().toString()+tv_detail.getText().toString()));
                            finish();
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only mode 0 offers delete. Confirming passes the holder's adapter
                        // position as read at confirm time.
                        if (type == 0){
                            DialogHelper.show(AddressListActivity.this, R.string.sure_to_delete_this, R.string.ok, R.string.cancle, new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    deleteAddress(getAdapterPosition());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                        // Returning true consumes the long press in both modes, so the tap handler
                        // does not also run.
                        return true;
                    }
                });
            }

            @Override
            public void bindData(Object s) {
                AddressListResponse.AddressInfo addressInfo = (AddressListResponse.AddressInfo) s;
                tv_address.setText(addressInfo.address_province + addressInfo.address_city + addressInfo.address_area);
                tv_detail.setText(addressInfo.address_others);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled add or another request code leaves the list as it
        // is. An OK add shows the loading indicator and refetches the whole list.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_ADDRESS){
            loading(true);
            getAddress();
        }
    }
}
