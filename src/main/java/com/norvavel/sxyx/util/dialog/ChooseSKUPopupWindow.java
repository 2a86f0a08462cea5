/*
 * Loads a product's SKU list over HTTP when it is built and shows the list in a bottom popup. Each
 * row's minus and plus buttons edit that SKU's product_num in place. Confirm walks the loaded
 * list, collects the SKUs with a positive count, sums the counts and passes both to the listener
 * before dismissing. The request starts in the constructor, so the list may still be empty when
 * show is called; rows fill in when the response arrives. Showing dims the activity window and
 * dismissing restores it.
 */
package com.norvavel.sxyx.util.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.bean.GoodSKUResponse;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing a product's SKUs (KdbAPI.GET_GOOD_SKU) with a quantity for each; confirm
 * hands back the SKUs with a quantity and their total.
 */
public class ChooseSKUPopupWindow {
    private final Activity activity;
    private PopupWindow popupWindow;
    private final TextView tv_name;
    private final SkuAdapter adapter = new SkuAdapter();
    /**
     * Optional. If it is unset, confirm only dismisses.
     */
    private onYesOnclickListener yesOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick(List<GoodSKUResponse.DataBean.SkuDataBean> skuData, int totalNum);
    }

    /**
     * The request needs the current user's token, which is read from UserInfoCache, so user info
     * must already be cached.
     */
    public ChooseSKUPopupWindow(Activity activity, String productId) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_choose_sku, null);
        tv_name = view.findViewById(R.id.tv_name);
        RecyclerView rv_sku = view.findViewById(R.id.rv_sku);
        rv_sku.setLayoutManager(new LinearLayoutManager(activity));
        rv_sku.setAdapter(adapter);
        // popupWindow is assigned below, before any click can arrive.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> popupWindow.dismiss());
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> confirm());

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
        // The request starts here, before show. Results arrive later through the callback.
        load(productId);
    }

    public void setYesOnclickListener(onYesOnclickListener listener) {
        yesOnclickListener = listener;
    }

    public void show(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(0.4f);
    }

    private void load(String productId) {
        String url = String.format("%s?product_id=%s&token=%s", KdbAPI.GET_GOOD_SKU, productId,
                UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<GoodSKUResponse>() {
            @Override
            public void onSuccess(GoodSKUResponse response) {
                // A response without data leaves the current list as it was.
                if (response.getData() != null) {
                    tv_name.setText(response.getData().getName());
                    // The adapter holds the response's own list, so the counts that the rows edit
                    // live in these SKU objects, and confirm reads them.
                    adapter.list = response.getData().getSku_data();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.getInstance().show(msg);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }
        });
    }

    private void confirm() {
        List<GoodSKUResponse.DataBean.SkuDataBean> chosen = new ArrayList<>();
        int total = 0;
        if (adapter.list != null) {
            for (GoodSKUResponse.DataBean.SkuDataBean sku : adapter.list) {
                // With counts 2, 0 and 3, chosen holds the first and third SKU and total is 5.
                if (sku.getProduct_num() > 0) {
                    chosen.add(sku);
                    total += sku.getProduct_num();
                }
            }
        }
        // If nothing is chosen, or the list never loaded, the popup stays open with a prompt.
        if (total == 0) {
            ToastUtil.getInstance().show(R.string.please_choose_sku);
            return;
        }
        if (yesOnclickListener != null) {
            // The listener gets the same SKU objects the rows edited, with their counts.
            yesOnclickListener.onYesClick(chosen, total);
        }
        popupWindow.dismiss();
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private class SkuAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Null until the response arrives. getItemCount reports 0 until then.
         */
        private List<GoodSKUResponse.DataBean.SkuDataBean> list;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_sku, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {
            TextView tv_sku_name = $(R.id.tv_sku_name);
            TextView tv_price = $(R.id.tv_price);
            TextView tv_num = $(R.id.tv_num);
            /**
             * The SKU now bound to this holder. The button listeners are set once in the
             * constructor and read this field, so a recycled holder acts on its new item.
             */
            GoodSKUResponse.DataBean.SkuDataBean sku;

            ViewHolder(View itemView) {
                super(itemView);
                $(R.id.iv_minus).setOnClickListener(v -> {
                    // The count never goes below 0.
                    if (sku.getProduct_num() > 0) sku.setProduct_num(sku.getProduct_num() - 1);
                    tv_num.setText(String.valueOf(sku.getProduct_num()));
                });
                $(R.id.iv_plus).setOnClickListener(v -> {
                    // No upper limit is applied here.
                    sku.setProduct_num(sku.getProduct_num() + 1);
                    tv_num.setText(String.valueOf(sku.getProduct_num()));
                });
            }

            @Override
            public void bindData(Object data) {
                sku = (GoodSKUResponse.DataBean.SkuDataBean) data;
                tv_sku_name.setText(sku.getSku_name());
                tv_price.setText(sku.getUntax_price());
                tv_num.setText(String.valueOf(sku.getProduct_num()));
            }
        }
    }
}
