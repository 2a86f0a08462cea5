/*
 * Builds or edits a purchase order: the user picks a supplier, collects goods by selection or by
 * scan into a list with editable price and quantity, and submits the lines as a JSON array. An
 * order passed in with an id is shown as saved; otherwise a fresh order number is fetched from the
 * server. The activity and its inner adapter share the running totals total_num and sum, which
 * adds, edits and removals update and write to the summary views. The supplier, goods and scan
 * screens are opened for a result, and onActivityResult routes each reply by its request code.
 */
package com.norvavel.kdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.GoodsInfo;
import com.norvavel.kdb.bean.PurchaseOrderInfo;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three request codes differ so onActivityResult can tell which screen answered.
     */
    private final int REQUEST_CODE_SCAN = 233;
    private final int REQUEST_CODE_SUPPLIER = 666;
    private final int REQUEST_CODE_GOODS = 888;

    private TextView tv_order,tv_supplier,tv_count,tv_price,tv_detail;
    private PurchaseGoodsAdapter adapter;

    private PurchaseOrderInfo orderInfo;
    /**
     * Kept apart from the view because tv_supplier shows only the name; set by show() or by a
     * supplier pick, and sent as supplier_id on submit.
     */
    private String supplier_id;

    /**
     * The order travels as a Parcelable extra under "info"; init reads it back with the same key.
     */
    public static void start(Context context,PurchaseOrderInfo info) {
        Intent intent = new Intent(context, PurchaseOrderActivity.class);
        intent.putExtra("info",info);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.kdb_activity_purchase_order;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tv_order = $(R.id.tv_order);
        tv_supplier = $(R.id.tv_supplier);
        tv_count = $(R.id.tv_count);
        tv_price = $(R.id.tv_price);
        tv_detail = $(R.id.tv_detail);
        RecyclerView rv_goods = $(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseGoodsAdapter();
        rv_goods.setAdapter(adapter);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_preview).setOnClickListener(this);
        $(R.id.layout_supplier).setOnClickListener(this);
        $(R.id.ll_scan).setOnClickListener(this);
        $(R.id.ll_selecte).setOnClickListener(this);
        $(R.id.tv_purchase).setOnClickListener(this);

        // A missing order, or one without an id, is treated as new and gets an order number from
        // the server; any other order is filled into the views.
        orderInfo = getIntent().getParcelableExtra("info");

        if (orderInfo == null || orderInfo.id == null) {
            getOrderNo();
        }
        else
            show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_supplier:
                SupplierListActivity.start(this,REQUEST_CODE_SUPPLIER);
                break;
            case R.id.ll_scan:
                ScanQRCodeActivity.startFor(this,REQUEST_CODE_SCAN);
                break;
            case R.id.ll_selecte:
                GoodsManageActivity.start(this,REQUEST_CODE_GOODS);
                break;
            case R.id.tv_purchase:
                submit();
                break;
        }
    }

    private void show() {
        try {
            if (orderInfo != null) {
                supplier_id = orderInfo.supplier_id;
                tv_order.setText(orderInfo.order_no);
                tv_supplier.setText(orderInfo.supplier_name);
                // Counts lines, not units: two products with 5 pieces each give "共2款", while the
                // unit total comes from total_num.
                int orderCount = orderInfo.order_detail == null ? 0 : orderInfo.order_detail.size();
                tv_count.setText(String.format("本订单共%d款产品",orderCount));
                // total_money is a string parsed to float, so "12.5" shows as ¥12.50; a value that
                // does not parse throws into the catch below and leaves the later views unset.
                tv_price.setText(String.format("¥%.2f",Float.parseFloat(orderInfo.total_money)));
                tv_detail.setText(String.format("%d种%s件",orderCount, orderInfo.total_num));
                if (orderInfo.order_detail != null) {
                    for (GoodsInfo goodsInfo : orderInfo.order_detail) {
                        // submit sends each line's id as product_id, so copying product_id into id
                        // keeps saved lines keyed the same way as goods added later, and indexOf
                        // can find them as duplicates.
                        goodsInfo.id = goodsInfo.product_id;
                        total_num += goodsInfo.product_num;
                        sum += goodsInfo.product_num * Double.parseDouble(goodsInfo.cost_price);
                    }
                }
                // The running totals are built from the saved lines above, the same way addData
                // rebuilds them from the list.
                adapter.setData(orderInfo.order_detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getOrderNo() {
        loading(true);
        // The user token from the cache is sent as a query parameter; only order_no from the reply
        // is used.
        String url = String.format("%s?token=%s", KdbAPI.GET_PURCHASE_ORDER_NO, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<OrderNumber>() {

            @Override
            public void onSuccess(OrderNumber data) {
                loading(false);
                tv_order.setText(data.order_no);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
                loading(false);
            }

            @Override
            public void onError(int error_code, String error_msg) {
                loading(false);
            }
        });
    }

    private void submit() {
        // The supplier is checked through the shown name, which is set together with supplier_id
        // on a pick.
        if (isEmpty(tv_supplier.getText())) {
            ToastUtil.getInstance().show("请选择供货商");
            return;
        }
        if (adapter.list.size() < 1) {
            ToastUtil.getInstance().show("请添加商品");
            return;
        }

        loading(true);

        // Stays null if building the JSON fails, and the request is still sent.
        String products = null;
        try {
            JSONArray array = new JSONArray();
            JSONObject obj;

            // Each line carries only id, quantity and unit cost; name and images stay on the
            // device.
            for (GoodsInfo info : adapter.list) {
                obj = new JSONObject();
                obj.putOpt("product_id",info.id);
                obj.putOpt("product_num",info.product_num);
                obj.putOpt("cost_price",info.cost_price);
                array.put(obj);
            }
            products = array.toString();
            Log.e("submit()",array.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // With no order passed in, "0" is sent as the id; otherwise the saved order's id is sent,
        // so the same endpoint takes new and edited orders.
        HttpManager.post().url(KdbAPI.UPDATE_PURCHASE_ORDER)
                .addParams("id", orderInfo == null ? "0" : orderInfo.id)
                .addParams("sb","菜鸡")
                .addParams("order_no",tv_order.getText().toString())
                .addParams("supplier_id",supplier_id)
                .addParams("products",products)
                .exec(new HttpManager.ResponseCallbackWrapper<String>() {
                    @Override
                    public void onSuccess(String data) {
                        loading(false);
                        // Other screens listening for EVENT_ADD_ORDER are told before this one
                        // closes.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_ORDER));
                        finish();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(int error_code, String error_msg) {
                        loading(false);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first; the back arrow goes through here too, and only
        // onConfirm calls the framework's back handling.
        DialogHelper.show(this, "确定要退出吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
            @Override
            public void onConfirm() {
                PurchaseOrderActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the order stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SUPPLIER) {
                supplier_id = data.getStringExtra("supplier_id");
                String supplier_name = data.getStringExtra("supplier_name");
                tv_supplier.setText(supplier_name);
            } else if (requestCode == REQUEST_CODE_GOODS) {
                // The goods screen returns a list, so duplicates and new rows are handled together
                // by the list overload of addData.
                ArrayList<GoodsInfo> list = data.getParcelableArrayListExtra("select_goods");
                adapter.addData(list);
            } else if (requestCode == REQUEST_CODE_SCAN) {
                GoodsInfo goodsInfo = data.getParcelableExtra("goodsInfo");
                adapter.addData(goodsInfo);
            }
        }
    }

    /**
     * Holds the reply of the order number request; only order_no is read.
     */
    private static class OrderNumber {
        private String order_no,user_id;

    }


    /**
     * Running totals for the whole order, shared by show(), both addData methods, the row watchers
     * and row removal; total_num counts units and sum holds the money total.
     */
    private int total_num = 0;
    private float sum = 0;
    private class PurchaseGoodsAdapter extends RecyclerView.Adapter<VH> {
        private List<GoodsInfo> list = new ArrayList<>();
        /**
         * Maps product id to the row position seen at bind time; it is written on bind and cleared
         * on removal.
         */
        private Map<String,Integer> map = new HashMap<>();

        /**
         * Appends rather than replaces, so it is meant for the first fill from a saved order.
         */
        private void setData(List<GoodsInfo> data) {
            this.list.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Linear search by id that returns null rather than -1 when absent; TextUtils.equals also
         * treats two null ids as equal.
         */
        private Integer indexOf(String id) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(id, list.get(i).id)) {
                    return i;
                }
            }
            return null;
        }

        private void addData(List<GoodsInfo> data) {
            List<GoodsInfo> newItems = new ArrayList<>();
            List<Integer> existingPositions = new ArrayList<>();
            for (GoodsInfo info : data) {
                // Duplicates are found by searching the current list. A
                // selected item that is already in the list gets its count raised by one, not the
                // picked quantity, and does not get a new row.
                Integer pos = indexOf(info.id);//商品下标
                if (pos == null) {
                    newItems.add(info);
                } else {
                    existingPositions.add(pos);
                }
            }

            // For example, with A at 2 units in the list and [A, B] picked, A goes to 3 and gets a
            // payload refresh, and B is appended as a new row.
            if (existingPositions.size() > 0) {
                for (Integer index : existingPositions) {
                    GoodsInfo goodsInfo = PurchaseGoodsAdapter.this.list.get(index);
                    ++goodsInfo.product_num;
                    // The new count goes as the payload, so only the quantity field of that row is
                    // redrawn.
                    notifyItemChanged(index, goodsInfo.product_num);
                }
            }

            if (newItems.size() > 0) {
                int size = getItemCount();
                PurchaseGoodsAdapter.this.list.addAll(newItems);
                notifyItemRangeInserted(size,newItems.size());
            }

            // Totals are rebuilt from the whole list instead of adjusted by deltas, because one
            // pick can both raise counts and add rows.
            total_num = 0;
            sum = 0;
            for (GoodsInfo info : list) {
                total_num += info.product_num;
                sum += info.product_num * Double.parseDouble(info.cost_price);
            }

            tv_count.setText(String.format("本订单共%d款产品", getItemCount()));
            tv_price.setText(String.format("¥%.2f", sum));
            tv_detail.setText(String.format("%d种%d件", getItemCount(),total_num));
        }

        private void addData(GoodsInfo data) {
            // Duplicates are found by searching the current list, so rows that have not been
            // bound yet are found as well.
            Integer pos = indexOf(data.id);
            if (pos == null) {
                int size = getItemCount();
                list.add(data);
                notifyItemInserted(size);
            } else {
                GoodsInfo goodsInfo = list.get(pos);
                ++goodsInfo.product_num;
                notifyItemChanged(pos,goodsInfo.product_num);
            }

            // One scan adds one unit and its cost to the totals, whether it opened a new row or
            // raised an existing one.
            ++total_num;
            sum += Double.parseDouble(data.cost_price);

            tv_price.setText(String.format("¥%.2f",sum));
            tv_detail.setText(String.format("%d种%d件", getItemCount(),total_num));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kdb_item_order_goods,parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            // A payload refresh only rewrites the quantity text; since the field has no focus
            // then, its watcher leaves the totals alone.
            if (payloads != null && payloads.size() != 0) {
                Log.e("onBindViewHolder()","局部刷新 position: " + position);
                Object payload = payloads.get(0);
                ((ViewHolder) holder).et_number.setText(String.valueOf(payload));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                GoodsInfo info = list.get(position);
                // The id-to-position map is filled lazily, while rows are bound; addData searches
                // the list instead, so stale entries after a removal are not used.
                map.put(info.id, position);
                holder.bindData(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Each row keeps its bound GoodsInfo in the itemView tag, so the watchers and buttons edit
         * whatever item the recycled row shows now.
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            private ImageView iv_image;
            private TextView tv_name,tv_sum;
            private EditText et_price,et_number;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_image = $(R.id.iv_image);
                tv_name = $(R.id.tv_name);
                et_price = $(R.id.et_price);
                et_number = $(R.id.et_number);
                tv_sum = $(R.id.tv_sum);
                $(R.id.iv_minus).setOnClickListener(this);
                $(R.id.iv_plus).setOnClickListener(this);

                et_price.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The focus check means only typing, or the plus and minus buttons (which
                        // request focus first), changes the totals; text set by bindData is
                        // ignored.
                        if (et_price.hasFocus() && !isEmpty(editable)) {
                            GoodsInfo goodsInfo = (GoodsInfo)itemView.getTag();

                            String old = goodsInfo.cost_price;
                            double cost_price;
                            try {
                                cost_price = Double.parseDouble(editable.toString().trim());
                            } catch (NumberFormatException e) {
                                // An unparsable price leaves both the model and the totals as they
                                // were.
                                return;
                            }
                            goodsInfo.cost_price = editable.toString().trim();
                            // Only the change is applied: from 2.50 to 3 with 4 units, delta is
                            // 0.5 and sum grows by 2.0.
                            double delta = cost_price - Double.parseDouble(old);

                            sum += delta * goodsInfo.product_num;
                            tv_sum.setText(getString(R.string.kdb_sum,cost_price * goodsInfo.product_num));
                            tv_price.setText(String.format("¥%.2f",sum));
                        }
                    }
                });

                et_number.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (et_number.hasFocus() && !isEmpty(editable)) {
                            GoodsInfo goodsInfo = (GoodsInfo)itemView.getTag();

                            int old = goodsInfo.product_num;
                            // Example: going from 3 to 5 units at price 2.0 gives delta 2, so
                            // total_num rises by 2 and sum by 4.0.
                            goodsInfo.product_num = Integer.parseInt(editable.toString().trim());
                            double cost_price = Double.parseDouble(goodsInfo.cost_price);
                            int delta = goodsInfo.product_num - old;

                            total_num += delta;
                            sum += delta * cost_price;
                            tv_sum.setText(getString(R.string.kdb_sum,cost_price * goodsInfo.product_num));
                            tv_price.setText(String.format("¥%.2f",sum));
                            tv_detail.setText(String.format("%d种%d件", getItemCount(),total_num));
                        }
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogHelper.show(itemView.getContext(), "确定要删除此商品吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The position is read at confirm time, so it reflects rows that
                                // moved while the dialog was open.
                                int pos = getAdapterPosition();
                                GoodsInfo goodsInfo = list.remove(pos);
                                notifyItemRemoved(pos);
                                map.remove(goodsInfo.id);

                                // The row's whole share comes off the totals: 3 units at 1.5 lower
                                // total_num by 3 and sum by 4.5.
                                total_num -= goodsInfo.product_num;
                                sum -= goodsInfo.product_num * Double.parseDouble(goodsInfo.cost_price);
                                tv_price.setText(String.format("¥%.2f",sum));
                                tv_detail.setText(String.format("%d种%d件", getItemCount(),total_num));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // Returning true consumes the long press so no ordinary click follows.
                        return true;
                    }
                });
            }

            @Override
            public void onClick(View v) {
                GoodsInfo goodsInfo = (GoodsInfo)itemView.getTag();

                switch (v.getId()) {
                    case R.id.iv_minus:
                        // The count stops at 1; dropping a product is done by long press instead.
                        if (goodsInfo.product_num > 1) {
                            et_number.requestFocus();
                            et_number.setText(String.valueOf(goodsInfo.product_num - 1));
                        } else {
                            ToastUtil.getInstance().show("不能再减小了");
                        }
                        break;
                    case R.id.iv_plus:
                        // Focus is requested before setText so the quantity watcher counts this
                        // change.
                        et_number.requestFocus();
                        et_number.setText(String.valueOf(goodsInfo.product_num + 1));
                        break;
                }
            }

            @Override
            public void bindData(Object data) {
                // The tag is set before the fields, so any watcher firing during binding finds
                // this item.
                itemView.setTag(data);
                GoodsInfo info = (GoodsInfo)data;
                tv_name.setText(info.product_name);
                et_price.setText(info.cost_price);
                et_number.setText(String.valueOf(info.product_num));
                double cost_price = Double.parseDouble(info.cost_price);
                tv_sum.setText(getString(R.string.kdb_sum,cost_price * info.product_num));

                // The first product image is shown when there is one, else a default background
                // shape.
                if (info.product_imgs != null && info.product_imgs.size() > 0) {
                    ImageLoaderImpl.getInstance().display(info.product_imgs.get(0).img,iv_image);
                } else {
                    ImageLoaderImpl.getInstance().display(R.drawable.shape_default_bg,iv_image);
                }
            }
        }
    }
}
