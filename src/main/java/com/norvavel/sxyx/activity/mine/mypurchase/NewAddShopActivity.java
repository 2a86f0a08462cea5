/*
 * Shows a pull-to-refresh list of shops fetched from one POST endpoint, with the shape of the list
 * chosen by the "type" extra given to start. init sets up the refresh header and adapter and then
 * calls getShop, which is also run by the refresh gesture and by add-shop or edit-shop events from
 * the event bus. When type is 1, only the shops of the first response group are shown. For any
 * other type, each non-empty group adds a date header row followed by its shops. The adapter
 * always puts an empty Space row at position 0; attaching and detaching that row toggles isTop,
 * and the refresh gesture is allowed only while isTop is true.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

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
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyShopResponse;
import com.norvavel.sxyx.bean.SbShopListResponse;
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

public class NewAddShopActivity extends BaseActivity implements View.OnClickListener {
    private String filter;
    /**
     * Replaced in init by the intent extra; it is sent with the request, and onSuccess reads it to
     * choose between flat rows and date-grouped rows.
     */
    private int type = 1;
    private FixPtrFrameLayout ptrFrameLayout;
    private MyShopAdapter adapter;
    private List<SbShopListResponse> shopList_all;

    /**
     * The type passed here reaches init through the "type" extra.
     */
    public static void start(Context context, int type) {
        Intent i = new Intent(context, NewAddShopActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_newadd_shop;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);

        // If the extra is missing, type becomes 0, so onSuccess takes the date-grouped branch,
        // because only 1 selects the flat list.
        type = getIntent().getIntExtra("type", 0);

        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_shop = $(R.id.rv_shop);

        //根据滑动动事件优化刷新体验
        ptrFrameLayout.disableWhenHorizontalMove(true);

        //刷新样式
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        String text = "EXAMPLE";
        header.initWithString(text);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The adapter sets isTop only while its spacer row at position 0 is attached, so a
                // pull starts a refresh only when the list is at its start.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getShop();
            }
        });

        rv_shop.setLayoutManager(new LinearLayoutManager(this));
        rv_shop.setItemViewCacheSize(25);
        adapter = new MyShopAdapter();
        rv_shop.setAdapter(adapter);

        // First load. It shows the loading indicator, and every callback of getShop hides it
        // again.
        getShop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void getShop() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETTODAYORMONTHSHOP)
                .addParams("mess", filter)
                .addParams("type", String.valueOf(type))
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .exec(new HttpManager.ResponseCallbackWrapper<List<SbShopListResponse>>() {
                    @Override
                    public void onError(int responseCode, String message) {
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
                    public void onSuccess(List<SbShopListResponse> response) {
                        loading(false);
                        try {
                            shopList_all = response;
                            // A null or empty response leaves the rows already shown in place, and
                            // the refresh is still marked complete below.
                            if (response != null && response.size() > 0) {
                                if (type == 1) {
                                    // Flat mode shows only the first group's shops; if that list
                                    // is null, getItemCount returns 1 and only the spacer row
                                    // remains.
                                    adapter.setData(response.get(0).list);
                                } else {
                                    // date headers followed by the shops of that date
                                    List all = new ArrayList();
                                    // Example: groups A with 2 shops, B with none and C with 1
                                    // give the rows [A, a1, a2, C, c1]. B is skipped, so no header
                                    // appears without shops under it.
                                    for (SbShopListResponse shopListResponse : response) {
                                        if (shopListResponse != null && shopListResponse.list != null && shopListResponse.list.size() > 0) {
                                            all.add(shopListResponse);
                                            all.addAll(shopListResponse.list);
                                        }
                                    }
                                    adapter.setData(all);
                                }
                            }
                            // Reached only if building the rows above did not throw.
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    private boolean contains(String s, String seq) {
        return s != null && s.contains(seq);
    }

    @Override
    public void onEvent(EventCenter center) {
        super.onEvent(center);
        try {
            // needEventBus returns true, so these add and edit events from other screens reach
            // this method and reload the list.
            if (center.type == EventCenter.EVENT_ADD_SHOP || center.type == EventCenter.EVENT_EDIT_SHOP) {
                getShop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row 0 is always the spacer, so list index i is shown at adapter position i + 1.
     */
    private class MyShopAdapter extends RecyclerView.Adapter<VH> {
        private List list;
        public boolean isTop;

        /**
         * Keeps the given list itself rather than a copy, and redraws every row.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            // Only the spacer row changes isTop, so isTop stays true for as long as the top of the
            // list is on screen.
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
            } else {
                // Example: position 3 reads list index 2. A MyShopInfo gives type 1 (a shop row);
                // any other object, such as a group used as a date header, gives type 2.
                return list.get(position - 1) instanceof MyShopResponse.MyShopInfo ? 1 : 2;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int type) {
            if (type == 0) {
                return new VH.SpaceViewHolder(new Space(parent.getContext()));
            } else if (type == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newadd_shop, parent, false));
            } else {
                return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has nothing to bind. An exception while binding leaves
            // the row with its previous contents.
            if (position > 0) {
                try {
                    holder.bindData(list.get(position - 1));
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is never below 1, so the spacer exists even before any data arrives.
            return list == null ? 1 : 1 + list.size();
        }

        class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            ImageView iv_head = $(R.id.iv_head);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_contacts = $(R.id.tv_contacts);
            TextView tv_address = $(R.id.tv_address);
            TextView tv_user = $(R.id.tv_user);

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tag is set in bindData. The shop's full name and supplier id are handed to
                // the detail screen.
                MyShopResponse.MyShopInfo shopInfo = (MyShopResponse.MyShopInfo) v.getTag();
                ShopDetailActivity.start(NewAddShopActivity.this, shopInfo.cus_full_name, shopInfo.supplier_id);
            }

            @Override
            public void bindData(Object o) {
                itemView.setTag(o);
                MyShopResponse.MyShopInfo myShopInfo = (MyShopResponse.MyShopInfo) o;
                tv_name.setText(myShopInfo.cus_full_name);
                // The contact name and phone number share one line, separated by five spaces.
                tv_contacts.setText(myShopInfo.link_name + "     " + myShopInfo.link_phone);
                tv_address.setText(myShopInfo.cus_addr);
                tv_user.setText(myShopInfo.create_name);

                ImageLoaderImpl.getInstance().display(myShopInfo.cus_cards, iv_image, R.mipmap.bg_img);
                ImageLoaderImpl.getInstance().displayCircle(myShopInfo.u_headpic, iv_head, R.mipmap.iv_head_y);
            }
        }

        class DateViewHolder extends VH {
            TextView tv_date;

            DateViewHolder(View view) {
                super(view);
                // The root view of item_date is cast directly to TextView, so that layout's root
                // must be a TextView.
                tv_date = (TextView) view;
            }

            @Override
            public void bindData(Object o) {
                // Header rows hold the group object itself, and only its date is shown.
                SbShopListResponse shop = (SbShopListResponse) o;
                tv_date.setText(shop.date);
            }
        }
    }
}
