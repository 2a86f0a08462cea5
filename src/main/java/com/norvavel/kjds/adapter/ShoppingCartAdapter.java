/*
 * Shows cart lines and reports user actions to an OnAdapterListener, which must be set before any
 * tap because it is not null-checked. Each CartHolder remembers the bean it shows. Checkbox and
 * delete taps go straight to the listener, and an image tap opens the goods detail. A stepper
 * change sends a PUT with the new count, then stores it in the bean and calls onAmountChange only
 * after the server accepts it. On rejection or network failure the whole list is rebound, which
 * puts each stepper back to its stored count.
 */
package com.norvavel.kjds.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.activity.KJDSGoodsDetailAct;
import com.norvavel.kjds.activity.KJDSHomeAct;
import com.norvavel.kjds.bean.ShoppingCartBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.widget.AmountView;

import java.util.List;

/**
 * Cart lines: check box, goods, quantity stepper (saved to the cart on change) and, while editing,
 * a delete button.
 */
public class ShoppingCartAdapter extends RecyclerView.Adapter<VH> {

    private List<ShoppingCartBean.DataBean> mList;
    /**
     * When true, every row shows its delete button; setEditType rebinds all rows to apply it.
     */
    private boolean isEditType;
    private OnAdapterListener listener;

    public interface OnAdapterListener {
        void onDelete(int position);

        void onChangeRead(String key, boolean checked);

        void onAmountChange();
    }

    public void setData(List<ShoppingCartBean.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<ShoppingCartBean.DataBean> getList() {
        // Returns the adapter's own list, so changes made by the caller affect what is shown after
        // the next notify.
        return mList;
    }

    public void setEditType(boolean isEdit) {
        this.isEditType = isEdit;
        notifyDataSetChanged();
    }

    public void setOnAdapterListener(OnAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kjds_shopping_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private class CartHolder extends VH implements View.OnClickListener, AmountView.OnAmountChangeListener {
        private CheckBox cb_select;
        private ImageView iv_goods_img;
        private TextView tv_title, tv_attrs, tv_price, tv_delete;
        private AmountView amount_view;
        private ShoppingCartBean.DataBean bean;

        CartHolder(View itemView) {
            super(itemView);
            cb_select = $(R.id.cb_select);
            iv_goods_img = $(R.id.iv_goods_img);
            tv_title = $(R.id.tv_title);
            tv_attrs = $(R.id.tv_attrs);
            tv_price = $(R.id.tv_goods_price);
            tv_delete = $(R.id.tv_delete);
            amount_view = $(R.id.amount_view);
            // Passes Integer.MAX_VALUE as the storage limit, so stock does not cap the stepper
            // here.
            amount_view.setGoods_storage(Integer.MAX_VALUE);
            cb_select.setOnClickListener(this);
            tv_delete.setOnClickListener(this);
            iv_goods_img.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            // bean is cleared first, and the stepper listener is detached while setAmount runs.
            // Any change callback raised during binding then meets no listener or the null guard
            // and sends no request.
            bean = null;
            ShoppingCartBean.DataBean dataBean = (ShoppingCartBean.DataBean) data;
            Context context = itemView.getContext();
            // pics must hold at least one entry; only the first is shown.
            ImageLoaderImpl.getInstance().display(context, dataBean.getPics().get(0), iv_goods_img);
            tv_title.setText(dataBean.getTitle());
            tv_attrs.setText(dataBean.getAttrs());
            tv_price.setText(String.format(context.getString(R.string.goods_price), dataBean.getPrice()));
            cb_select.setChecked(dataBean.isCheck());
            tv_delete.setVisibility(isEditType ? View.VISIBLE : View.GONE);
            amount_view.setOnAmountChangeListener(null);
            // num is a decimal string truncated to an int; for example, "3.0" gives 3 and "2.9"
            // gives 2.
            amount_view.setAmount((int) Double.parseDouble(dataBean.getNum()));
            amount_view.setOnAmountChangeListener(this);
            bean = dataBean;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cb_select) {
                // The CheckBox has already toggled when onClick runs, so its new state is copied
                // into the bean before the listener receives the pid and state.
                bean.setCheck(cb_select.isChecked());
                listener.onChangeRead(bean.getPid(), bean.isCheck());
            } else if (id == R.id.tv_delete) {
                // Only the position is reported; the listener does the removal.
                listener.onDelete(getAdapterPosition());
            } else if (id == R.id.iv_goods_img) {
                KJDSGoodsDetailAct.start(v.getContext(), bean.getId());
            }
        }

        @Override
        public void onAmountChange(View view, final int amount) {
            // Captured in a final local, so the reply updates the bean that was edited even if
            // this holder is rebound to another row meanwhile.
            final ShoppingCartBean.DataBean dataBean = bean;
            // Skips the request when the count did not change; for example, a stored "2.0" and
            // amount 2 send nothing.
            if (dataBean == null || amount == (int) Double.parseDouble(dataBean.getNum())) {
                return;
            }
            HttpManager.post(view.getContext())
                    .url(KjdsAPI.ADJUSTGOOGS + dataBean.getScid())
                    .addParams("token", KJDSHomeAct.userToken)
                    .addParams("num", String.valueOf(amount))
                    .execPut(new HttpManager.ResponseCallbackWrapper<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // The stored num changes only here, so the comparison above always
                            // uses the last count the server accepted.
                            dataBean.setNum(String.valueOf(amount));
                            listener.onAmountChange();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtil.getInstance().show(msg);
                            // Rebinding resets every stepper to its bean's unchanged num, so the
                            // rejected edit disappears from the screen.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFail() {
                            ToastUtil.getInstance().showNetError();
                            // Same reset as for a server error, after the network-error message.
                            notifyDataSetChanged();
                        }
                    });
        }
    }
}
