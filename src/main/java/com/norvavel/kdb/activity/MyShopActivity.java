/*
 * Shows the signed-in user's profile header and the list of shops bound to the account. The list
 * is fetched from the shop-management endpoint with the cached token. getData fills MyShopAdapter
 * and runs again after a shop is added or deleted, so the list follows the server. Adding goes
 * through a dialog that collects a username and password. Each row can delete its shop or make it
 * the current one, after which the activity opens the home screen and finishes. Server errors and
 * network failures of every request are shown as toasts.
 */
package com.norvavel.kdb.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.R;
import com.norvavel.kdb.bean.MyShopBean;
import com.norvavel.kdb.widget.ShowDialog_collection;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.KdbAPI;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class MyShopActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the caller may pass a context that is not an activity, such
     * as the application context. Without the flag, startActivity from such a context throws on
     * the Android versions that enforce it.
     */
    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.setClass(context, MyShopActivity.class);
        context.startActivity(starter);
    }

    /**
     * Created once in init and kept for the activity's whole life. getData only swaps the list it
     * holds, so the RecyclerView never needs a new adapter.
     */
    private MyShopAdapter adapter;
    private RecyclerView recyclerview;
    private ImageView iv_back;
    private TextView tv_add,mUsername,mTel;
    /**
     * Created on the first add click and set back to null whenever the dialog is dismissed by
     * either path, so the next click builds a fresh dialog.
     */
    private ShowDialog_collection mShowDialog;
    private ImageView mHeadimg;


    @Override
    protected int getLayout() {
        return R.layout.activity_kdb_shop;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        iv_back = $(R.id.iv_back);
        mHeadimg = $(R.id.headimg);
        // The header is filled once from the cached user info when the activity is created and is
        // not refreshed later. init needs getUserInfo() to return a non-null object, since its
        // fields are read directly.
        String url = UserInfoCache.getInstance().getUserInfo().userheadPictureurl;
        ImageLoaderImpl.getInstance().displayCircle(url,mHeadimg,R.mipmap.iv_head);
        mUsername = $(R.id.username);
        mUsername.setText(UserInfoCache.getInstance().getUserInfo().username);
        mTel = $(R.id.tel);
        mTel.setText(UserInfoCache.getInstance().getUserInfo().userphone);
        tv_add = $(R.id.tv_add);
        recyclerview = $(R.id.recyclerview);


        adapter = new MyShopAdapter();
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setAdapter(adapter);
        // The adapter is attached before the first fetch starts, so getData's success callback
        // always has a target to fill.
        initView();
        getData();
    }

    private void initView() {
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                if (mShowDialog == null){
                    mShowDialog = new ShowDialog_collection(this);
                }
                // Back presses and outside taps cannot close the dialog, so it ends only through
                // the yes listener or a successful add. The yes listener only dismisses it. The no
                // listener receives the entered username and password and sends them.
                mShowDialog.setDissmissByBack(false)
                        .setDissmissByOutside(false)
                        .setTitle("请输入您想要绑定的商铺信息", Color.parseColor("#303030"))
                        .setYesColor("取消",Color.parseColor("#303030"))
                        .setCancleColor("确认",Color.parseColor("#303030"))
                        .setYesOnclickListener(new ShowDialog_collection.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                mShowDialog.dismiss();
                                mShowDialog = null;
                            }
                        })
                        .setNoOnclickListener(new ShowDialog_collection.onNoOnclickListener() {
                            @Override
                            public void onNoClick(String username, String password) {
                                // Posts the entered credentials together with the cached token. On
                                // success the list is fetched again and the dialog is closed. On
                                // an error or failure a toast is shown and the dialog stays open,
                                // so the user can correct the input and retry.
                                HttpManager.post()
                                        .url(KdbAPI.SHOPMANAGEMENTADD)
                                        .addParams("username", username)
                                        .addParams("password", password)
                                        .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                                        .execute(new HttpManager.ResponseCallback<Object>() {
                                            @Override
                                            public void onError(String string) {
                                                loading(false);
                                                ToastUtil.getInstance().show(string);
                                            }

                                            @Override
                                            public void onFail() {
                                                loading(false);
                                                ToastUtil.getInstance().showNetError();
                                            }

                                            @Override
                                            public void onSuccess(Object data) {
                                                loading(false);
                                                ToastUtil.getInstance().show("添加成功");
                                                getData();
                                                // The response can arrive after the yes listener has
                                                // already dismissed the dialog and cleared the
                                                // field, so the null check keeps dismiss from
                                                // running on a missing dialog.
                                                if (mShowDialog != null) {
                                                    mShowDialog.dismiss();
                                                    mShowDialog = null;
                                                }
                                            }
                                        });
                            }
                        })
                .show();
                break;
        }
    }

    /**
     * 获取 数据
     */
    private void getData() {
        // The token goes into the query string as is, with no URL encoding. For example, a token
        // abc gives the SHOPMANAGEMENT address followed by ?token=abc.
        String url = String.format("%s?token=%s", KdbAPI.SHOPMANAGEMENT, UserInfoCache.getInstance().getUserInfo().token);
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<MyShopBean>() {
            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String string) {
                ToastUtil.getInstance().show(string);
            }

            @Override
            public void onSuccess(MyShopBean data) {
                // An empty result also replaces the adapter data, so deleted shops disappear.
                if (data != null) {
                    // When the whole response is null nothing is replaced, and the previous list
                    // stays on screen.
                    adapter.setData(data.getData());
                }
            }
        });
    }

    /**
     *  adapter
     */
    public class MyShopAdapter extends RecyclerView.Adapter<VH> {
        private Context context;
        /**
         * Holds the caller's list by reference, so later changes to that list show up on the next
         * redraw. It is null until the first successful fetch, and getItemCount counts null as
         * zero rows.
         */
        private List<MyShopBean.DataBean> beanList;

        public MyShopAdapter() {
        }

        public void setData(List<MyShopBean.DataBean> beanList) {
            this.beanList = beanList;
            // Redraws every row with no diffing, so each fetch rebinds the whole list.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            // Every row uses the same item layout whatever the view type, and the parent's context
            // is kept on each call.
            return new orderGoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kdb_myshop, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // onCreateViewHolder only ever returns this holder type, so the check always passes
            // here. The item is passed on as Object and cast inside bindData.
            if (holder instanceof orderGoodsHolder) {
                holder.bindData(beanList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return beanList == null ? 0 : beanList.size();
        }

        private class orderGoodsHolder extends VH {
            /**
             * Field initialisers run after super(view) finishes in the constructor, so these
             * lookups happen once per holder and not on every bind.
             */
            RelativeLayout rl_select = $(R.id.rl_select);
            TextView btn_delete_item = $(R.id.btn_delete_item), tv_title = $(R.id.tv_title), tv_type = $(R.id.tv_type);
            ImageView iv1 = $(R.id.iv1);

            orderGoodsHolder(View view) {
                super(view);
            }

            @Override
            public void bindData(Object data) {
                // The bound bean is also stored as the item view's tag.
                itemView.setTag(data);
                final MyShopBean.DataBean goodsBean = (MyShopBean.DataBean) data;
                tv_title.setText(goodsBean.getShop_uid_nickname());
                // Today's sales amount and order count are joined into one line. Each number
                // follows its label, and several spaces separate the two parts.
                tv_type.setText("今日销售额:" + goodsBean.getToday_order_money() + "     今日开单数:" + goodsBean.getToday_order_num());
                // Only the value 1 shows the current-shop marker; other rows hide it.
                if (goodsBean.getIs_cur_shop()==1){
                    iv1.setVisibility(View.VISIBLE);
                } else {
                    iv1.setVisibility(View.GONE);
                }


                // A new listener is set on every bind and captures this row's bean, so a recycled
                // holder always acts on the shop it currently shows.
                btn_delete_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete request sends only the row's id. On success the list is
                        // fetched again, which drops the removed shop from the screen.
                        HttpManager.post()
                                .url(KdbAPI.SHOPMANAGEMENTDELETE)
                                .addParams("id", goodsBean.getId())
                                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {

                                    @Override
                                    public void onError(int code, String string) {
                                        loading(false);
                                        ToastUtil.getInstance().show(string);
                                    }

                                    @Override
                                    public void onFail() {
                                        loading(false);
                                        ToastUtil.getInstance().showNetError();
                                    }

                                    @Override
                                    public void onSuccess(Object data) {
                                        loading(false);
                                        ToastUtil.getInstance().show("删除成功");
                                        getData();
                                    }
                                });
                    }
                });

                // Tapping a row makes that shop the current one on the server and sends the id
                // with the token. It then opens the home screen and finishes this activity, so
                // this list is taken off the back stack.
                rl_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpManager.post()
                                .url(KdbAPI.SHOPMANAGEMENTREAD)
                                .addParams("id", goodsBean.getId())
                                .addParams("token",UserInfoCache.getInstance().getUserInfo().token)
                                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {

                                    @Override
                                    public void onError(int code, String string) {
                                        loading(false);
                                        ToastUtil.getInstance().show(string);
                                    }

                                    @Override
                                    public void onFail() {
                                        loading(false);
                                        ToastUtil.getInstance().showNetError();
                                    }

                                    @Override
                                    public void onSuccess(Object data) {
                                        loading(false);
                                        ToastUtil.getInstance().show("店铺切换成功");
                                        Intent intent = new Intent(MyShopActivity.this,KDBHomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                });


            }
        }
    }
}
