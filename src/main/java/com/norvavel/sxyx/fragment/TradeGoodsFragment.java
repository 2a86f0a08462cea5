/*
 * Shows a vertical list of trade goods for one label id, loaded from the TRADE_GOODS endpoint with
 * a page size of 3. The id comes from newInstance's arguments, which onCreateView reads only when
 * no id is set yet, or from setId, which also fetches at once. onVisibleChange fetches again each
 * time the fragment becomes visible while the stored list is still null or empty. A successful
 * response is kept in goodsInfoList and handed to the nested adapter, whose view holder fills in
 * title, remark, price, a tinted type tag and an optional picture.
 */
package com.norvavel.sxyx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HomeTradeGoodsInfo;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class TradeGoodsFragment extends BaseFragment {

    private RecyclerView rv_trade;
    /**
     * Shared pool applied in onCreateView, so it must be supplied before the view is created to be
     * used.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private TradeInfoAdapter adapter;
    private String label_sys_id;
    private List<HomeTradeGoodsInfo> goodsInfoList;

    public static TradeGoodsFragment newInstance(String label_sys_id) {
        Bundle args = new Bundle();
        args.putString("label_sys_id", label_sys_id);
        TradeGoodsFragment fragment = new TradeGoodsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overrides any id from the arguments and requests goods right away; the response goes to the
     * adapter built in onCreateView.
     */
    public void setId(String label_sys_id) {
        this.label_sys_id = label_sys_id;
        getGoods();
    }

    public void setShareRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        recycledViewPool = pool;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        rv_trade = new RecyclerView(context);
        rv_trade.setRecycledViewPool(recycledViewPool);
        rv_trade.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rv_trade.setLayoutManager(new LinearLayoutManager(context));

        adapter = new TradeInfoAdapter();
        rv_trade.setAdapter(adapter);

        mContent = rv_trade;

        Bundle bundle = getArguments();
        // An id given to setId before the view exists takes priority over the argument;
        // newInstance always stores the argument, so the bundle is present on that path.
        if (label_sys_id == null) label_sys_id = bundle.getString("label_sys_id");

        return rv_trade;
    }

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);

        // Refetches only when nothing has loaded yet, e.g. after an error left goodsInfoList null,
        // becoming visible retries; a list of 3 items is kept as is.
        if (isVisibleToUser && (goodsInfoList == null || goodsInfoList.size() == 0)) {
            getGoods();
        }
    }

    private void getGoods() {
        // No request is made until an id is known from setId or the arguments.
        if (label_sys_id == null) return;

        HttpManager.post().url(WebAPI.TRADE_GOODS)
                .addParams("label_sys_id", label_sys_id)
                .addParams("pageSize", "3")
                .exec(new HttpManager.ResponseCallbackWrapper<List<HomeTradeGoodsInfo>>() {
                    @Override
                    public void onSuccess(List<HomeTradeGoodsInfo> data) {
                        // Keeps the list so onVisibleChange can tell loaded from empty; onError
                        // and onFail change nothing, so the previous list stays.
                        goodsInfoList = data;
                        adapter.setData(data);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }


    private static class TradeInfoAdapter extends RecyclerView.Adapter<VH> {

        /**
         * Raw list; each element is cast to HomeTradeGoodsInfo in bindData.
         */
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_trade_info, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // A failing bind is only printed, and the row keeps what its recycled views showed
            // before.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH {

            ImageView iv_image = (ImageView) $(R.id.iv_image);
            TextView tv_title = (TextView) $(R.id.tv_title);
            TextView tv_description = (TextView) $(R.id.tv_description);
            TextView tv_type = (TextView) $(R.id.tv_type);
            TextView tv_price = (TextView) $(R.id.tv_price);

            ViewHolder(View itemView) {
                super(itemView);

            }

            @Override
            public void bindData(Object obj) {
                HomeTradeGoodsInfo data = (HomeTradeGoodsInfo) obj;

                tv_title.setText(data.title);
                tv_description.setText(data.remark);

                // A null or empty price shows a fixed placeholder text; otherwise a yen sign is
                // prefixed, e.g. "12.5" becomes "¥12.5".
                if (data.price == null || data.price.length() == 0) {
                    tv_price.setText("价格面议");
                } else {
                    tv_price.setText("¥" + data.price);
                }

                String type = "#" + data.product_type;
                SpannableString ss = new SpannableString(type);
                // Only index 0, the '#', gets the colour span; e.g. product_type "Steel" gives
                // "#Steel" with only '#' coloured, and a null type gives "#null".
                ss.setSpan(new ForegroundColorSpan(0xFFFF9160), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_type.setText(ss);

                if (data.pic_url == null || data.pic_url.length() == 0) {
                    // Visibility is set in both branches because holders are reused, and a row
                    // without a picture would otherwise keep an earlier row's image shown.
                    iv_image.setVisibility(View.GONE);
                } else {
                    ImageLoaderImpl.getInstance().display(data.pic_url, iv_image);
                    iv_image.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
