/*
 * Shows the goods returned by the GETTODAYORMONTHGOODS request, supports pull-to-refresh, and
 * loads again on goods add or edit events. getGoods posts type, filter and the user token, and
 * onSuccess flattens the response into a single list for MyGoodsAdapter. With type 1 only the
 * first group's goods are shown; any other type interleaves each non-empty group, drawn as a date
 * row, with its goods. The adapter puts an empty Space row at position 0 and shifts every data
 * index by one, and whether that row is attached sets isTop, which gates pulling to refresh.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyGoodsResponse;
import com.norvavel.sxyx.bean.SbGoodsListResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

public class NewAddGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * type travels as an int extra and is sent to the server as the type parameter; 1 selects the
     * single-group layout.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, NewAddGoodsActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private MyGoodsAdapter adapter;
    private String filter;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * The default of 1 is replaced in init by the extra, which falls back to 0 when the extra is
     * absent.
     */
    private int type = 1;

    @Override

    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        type = getIntent().getIntExtra("type", 0);
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_shop = $(R.id.rv_shop);
        // The pull is dropped when the gesture moves horizontally.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACME");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // A refresh is allowed only while the Space row at position 0 is attached, that is, while
        // the list shows its top.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getGoods();
            }
        });
        rv_shop.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 25 off-screen holders bound.
        rv_shop.setItemViewCacheSize(25);
        adapter = new MyGoodsAdapter();
        rv_shop.setAdapter(adapter);
        // The first load runs immediately; later loads come from pulls and events.
        getGoods();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();;
                break;
        }
    }

    /**
     * Shows the loading dialog on every call, whether it comes from init, a pull or an event.
     * Every callback hides it. A network failure also shows a toast, while a server error code
     * shows nothing; both close the refresh header.
     */
    private void getGoods() {
        loading(true);
        HttpManager.post().url(WebAPI.GETTODAYORMONTHGOODS)
                .addParams("type", Integer.toString(type))
                .addParams("mess", filter)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .exec(new HttpManager.ResponseCallbackWrapper<List<SbGoodsListResponse>>() {
                    @Override
                    public void onError(int code, String info) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onSuccess(List<SbGoodsListResponse> datas) {
                        loading(false);
                        try {
                            // The raw response is kept in goodsList_all before it is turned into
                            // rows.
                            goodsList_all = datas;
                            // An empty or null response clears the previous rows. If
                            // setting the data throws, refreshComplete is skipped and the refresh
                            // header stays open.
                            if (datas != null && datas.size() > 0) {
                                // Example: two groups holding 3 and 2 goods. Type 1 shows only the
                                // first group's 3 goods. Any other type builds [group1, g, g, g,
                                // group2, g, g], which is 7 entries, or 8 items once the Space row
                                // is added.
                                if (type == 1) {
                                    adapter.setData(datas.get(0).list);
                                } else {
                                    List myGoodsGroups = new ArrayList();
                                    for (SbGoodsListResponse myGroup : datas) {
                                        // Null groups and groups without goods are dropped
                                        // together with their date row.
                                        if (myGroup != null && myGroup.list != null && myGroup.list.size() > 0) {
                                            myGoodsGroups.add(myGroup);
                                            myGoodsGroups.addAll(myGroup.list);
                                        }
                                    }
                                    adapter.setData(myGoodsGroups);
                                }
                            } else {
                                adapter.setData(null);
                            }
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Substring test that returns false when s is null.
     */
    private boolean contains(String s, String seq) {
        return s != null && s.contains(seq);
    }

    private List<SbGoodsListResponse> goodsList_all;
    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Add or edit goods events reload from the server with the current type.
        if (eventCenter.type == EventCenter.EVENT_MYPURCHASE_ADD_GOODS || eventCenter.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS) {
            getGoods();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_newadd_goods;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Static, so it holds no reference to the activity; it exposes isTop for the refresh check,
     * and setData notifies the view itself.
     */
    private static class MyGoodsAdapter extends RecyclerView.Adapter<VH> {

        private List list;
        public boolean isTop;
        private void setData(List data) {
            this.list = data;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            if (holder instanceof VH.SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            if (holder instanceof VH.SpaceViewHolder) {
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            Object o = list.get(position - 1);
            if (o instanceof MyGoodsResponse.MyGoodsInfo) {
                return 1;
            }
            return 2;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            }
            if (viewType == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newadd_goods, parent, false));
            }
            return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 has no data to bind. A binding error for any other row is swallowed, and
            // the row keeps what it showed before.
            if (position > 0)
            try {
                Object o = list.get(position - 1);
                holder.bindData(o);
            } catch (Exception e) {}
        }

        @Override
        public int getItemCount() {
            // The count is always at least 1 for the Space row, even when the list is null.
            return list != null ? list.size() + 1 : 1;
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            ImageView iv_image = $(R.id.iv_image);
            ImageView iv_head = $(R.id.iv_head);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_shop = $(R.id.tv_shop);
            TextView tv_user = $(R.id.tv_user);
            TextView tv_cost_price = $(R.id.tv_cost_price);
            TextView tv_sale_price = $(R.id.tv_sale_price);

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                MyGoodsResponse.MyGoodsInfo myGoodsInfo = (MyGoodsResponse.MyGoodsInfo) v.getTag();
                // Opens goods detail using the product_id of the item that bindData stored in the
                // tag.
                GoodsDetailActivity.start(v.getContext(), myGoodsInfo.product_id);
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                MyGoodsResponse.MyGoodsInfo myGoodsInfo = (MyGoodsResponse.MyGoodsInfo) data;
                tv_name.setText(myGoodsInfo.name);

                // An empty price leaves the view's text unchanged.
                if (myGoodsInfo.supply_price != null && myGoodsInfo.supply_price.length() > 0) {
                    String s = "采购价 ¥" + myGoodsInfo.supply_price;
                    SpannableString ss = new SpannableString(s);
                    // Colouring starts at index 4, the "¥" after the three-character label and a
                    // space, so in "采购价 ¥12.5" only "¥12.5" is coloured.
                    ss.setSpan(new ForegroundColorSpan(0xFFF8645E), 4, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tv_cost_price.setText(ss);
                }
                if (myGoodsInfo.price != null && myGoodsInfo.price.length() > 0) {
                    String s = "市场价 ¥" + myGoodsInfo.price;
                    SpannableString ss = new SpannableString(s);
                    ss.setSpan(new ForegroundColorSpan(0xFFF8645E), 4, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tv_sale_price.setText(ss);
                }
                if (myGoodsInfo.shop != null) {
                    tv_shop.setText(myGoodsInfo.shop.cus_full_name);
                }
                if (myGoodsInfo.user != null) {
                    tv_user.setText(myGoodsInfo.user.u_truename);
                    ImageLoaderImpl.getInstance().displayCircle(myGoodsInfo.user.u_truepic, iv_head, R.mipmap.iv_head_y);
                }
                // Only the first picture is shown; no pictures, or an empty first entry, shows
                // bg_img.
                if (myGoodsInfo.pic != null && myGoodsInfo.pic.size() > 0) {
                    String s = myGoodsInfo.pic.get(0);
                    if (BaseActivity.isEmpty(s)) {
                        iv_image.setImageResource(R.mipmap.bg_img);
                    } else {
                        ImageLoaderImpl.getInstance().display(s, iv_image, R.mipmap.bg_img);
                    }
                } else {
                    iv_image.setImageResource(R.mipmap.bg_img);
                }

            }
        }

        private class DateViewHolder extends VH {

            DateViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                // Date rows bind group objects, and the group's date fills the whole itemView,
                // which is cast to TextView.
                SbGoodsListResponse sbGroup = (SbGoodsListResponse) data;
                ((TextView)itemView).setText(sbGroup.date);
            }
        }
    }

}
