/*
 * Lists goods saved on the device for the signed-in user, read from DBManager, and lets the user
 * select rows and upload them through a bound UploadService. Selection lives on each item's
 * isSelect flag, which is written by the row checkboxes and the select-all toggle, and upload
 * gathers the flagged items. The service reports each uploaded position so that row can be
 * removed, and then a failure count; on completion an add-goods event is posted and the screen
 * closes. A long press deletes one item from the database and the list after confirmation, and add
 * or edit events reload the list from the database.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyGoodsDetailResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.service.UploadService;
import com.norvavel.sxyx.util.DBManager;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyGoodsLocalActivity extends BaseActivity implements View.OnClickListener {
    private MyGoodsAdapter adapter;
    /**
     * This label switches between its two texts as isAllSelect flips.
     */
    private TextView tv_all;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance in the task instead
     * of stacking another copy on top.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyGoodsLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_upload).setOnClickListener(this);
        tv_all = $(R.id.tv_all);

        RecyclerView recyclerView = $(R.id.rv_shop);
        tv_all.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyGoodsAdapter();
        String userid = UserInfoCache.getInstance().getUserInfo().userid;
        // The rows for the current user are read before clean is called below for the same user
        // and type.
        List<MyGoodsDetailResponse.MyGoodsDetailInfo> list = DBManager.getInstance().get(userid, DBManager.Type.GOODS, MyGoodsDetailResponse.MyGoodsDetailInfo.class);
        // setData does not notify, but here it runs before setAdapter, so the first layout already
        // sees the rows.
        adapter.setData(list);
        recyclerView.setAdapter(adapter);
        DBManager.getInstance().clean(userid, DBManager.Type.GOODS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_upload:
                upload();
                break;
            case R.id.tv_all:
                // With nothing listed, the toggle does nothing and the label stays as it is.
                if (adapter.list == null || adapter.list.size() == 0) return;
                // A single flag drives every row, so toggling overrides individual choices. For
                // example, with 2 of 5 rows ticked, one tap ticks all 5 and the next tap clears
                // all 5.
                isAllSelect = !isAllSelect;
                tv_all.setText(isAllSelect ? "取消" : "全选");
                for (MyGoodsDetailResponse.MyGoodsDetailInfo info : adapter.list) {
                    info.isSelect = isAllSelect;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * These are kept as fields so onDestroy can unbind the service and drop the callback.
     */
    private ServiceConnection connection;
    private UploadService.UploadCallback callback;

    /**
     * Only flagged items are uploaded. With none selected, no dialog is shown and no bind happens.
     */
    private void upload() {
        if (adapter.list == null) return;
        List<MyGoodsDetailResponse.MyGoodsDetailInfo> selectedGoods = new ArrayList<>();
        for (MyGoodsDetailResponse.MyGoodsDetailInfo info : adapter.list) {
            if (info.isSelect) selectedGoods.add(info);
        }
        if (selectedGoods.size() > 0) {
            // The dialog cannot be dismissed by touch or back, so it stays until onComplete hides
            // it.
            Dialog dialog = loading(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.e(getClass().getSimpleName(), "onServiceConnected() " + name + " " + service);
                    if (service != null) {
                        callback = new UploadService.UploadCallback() {
                            @Override
                            public void onSuccess(int position) {
                                // The reported index is removed from the displayed list only while
                                // it is below the current size, which shrinks with each removal.
                                if (position < adapter.list.size()) {
                                    adapter.list.remove(position);
                                    adapter.notifyItemRemoved(position);
                                }
                            }

                            @Override
                            public void onComplete(int error) {
                                loading(false);
                                // error is the number of failed uploads; any value above zero
                                // gives the partial-failure message.
                                if (error > 0) {
                                    ToastUtil.getInstance().show("上传完成,其中有" + error + "个上传失败!");
                                } else {
                                    ToastUtil.getInstance().show("上传成功");
                                }
                                // Posting add-goods makes MyGoodsActivity reload from page 1
                                // before this screen finishes.
                                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_MYPURCHASE_ADD_GOODS));
                                finish();
                            }
                        };
                        // Casting to LocalBinder gives direct access to the service object so its
                        // upload method can be called.
                        UploadService.LocalBinder binder = (UploadService.LocalBinder) service;
                        UploadService uploadService = binder.getService();
                        uploadService.uploadGoods(selectedGoods, callback);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.e(getClass().getSimpleName(), "onServiceDisconnected() " + name);
                }
            };
            Intent intent = new Intent(this, UploadService.class);
            intent.setAction("com.sumsoar.sxyx.service.action.upload_goods");
            // BIND_AUTO_CREATE creates the service if needed. The upload itself only begins inside
            // onServiceConnected.
            bindService(intent, connection, Service.BIND_AUTO_CREATE);
        }
    }

    /**
     * This is true once select-all has ticked every row.
     */
    private boolean isAllSelect;

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        try {
            // On an add or edit event, the list is read again from the database and fully redrawn.
            // Any exception is printed, and the old list stays.
            if (eventCenter.type == EventCenter.EVENT_MYPURCHASE_ADD_GOODS || eventCenter.type == EventCenter.EVENT_MYPURCHASE_EDIT_GOODS) {
                UserInfoCache cache = UserInfoCache.getInstance();
                List<MyGoodsDetailResponse.MyGoodsDetailInfo> list = DBManager.getInstance().get(cache.getUserInfo().userid, DBManager.Type.GOODS, MyGoodsDetailResponse.MyGoodsDetailInfo.class);
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding only happens if an upload created a connection. The callback is cleared either
        // way.
        if (connection != null) {
            unbindService(connection);
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mygoods_local;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    private class MyGoodsAdapter extends RecyclerView.Adapter<VH> {
        private List<MyGoodsDetailResponse.MyGoodsDetailInfo> list;

        /**
         * Stores the list reference without notifying, so callers redraw.
         */
        private void setData(List<MyGoodsDetailResponse.MyGoodsDetailInfo> list) {
            this.list = list;
        }


        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // Bind errors are printed, and the row keeps its previous contents.
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH implements View.OnClickListener {
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_name = $(R.id.tv_name);
            TextView tv_price = $(R.id.tv_price);
            TextView tv_shop = $(R.id.tv_shop);
            CheckBox checkbox = $(R.id.checkbox);

            public ViewHolder(View itemView) {
                super(itemView);
                // The checkbox and the whole row share this listener, and onClick tells them apart
                // by view id.
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setOnClickListener(this);
                itemView.setOnClickListener(this);

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        final DialogHelper.DialogHelperCallback callback = new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // When the user confirms, the position comes from the holder and
                                // the item from the tag. The database entry is deleted by goods id
                                // for the current user, then the list entry is removed, then the
                                // whole list is redrawn.
                                int position = getAdapterPosition();
                                MyGoodsDetailResponse.MyGoodsDetailInfo goods = (MyGoodsDetailResponse.MyGoodsDetailInfo) view.getTag();
                                DBManager.getInstance().delete(UserInfoCache.getInstance().getUserInfo().userid, goods.id, DBManager.Type.GOODS);
                                list.remove(position);
                                notifyDataSetChanged();
                            }
                        };
                        DialogHelper.show(MyGoodsLocalActivity.this, "确定要删除此商品吗?", "确定", "取消", callback);
                        return true;
                    }
                });
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.checkbox) {
                    int position = getAdapterPosition();
                    // Copies the checkbox state onto the item at this holder's position, so upload
                    // and later binds see it.
                    MyGoodsDetailResponse.MyGoodsDetailInfo info = list.get(position);
                    info.isSelect = checkbox.isChecked();
                } else {
                    MyGoodsDetailResponse.MyGoodsDetailInfo info = (MyGoodsDetailResponse.MyGoodsDetailInfo) view.getTag();
                    // A tap on the row opens the detail screen with the whole local item rather
                    // than an id.
                    GoodsDetailActivity.start(view.getContext(), info);
                }
            }

            @Override
            public void bindData(Object item) {
                MyGoodsDetailResponse.MyGoodsDetailInfo info = (MyGoodsDetailResponse.MyGoodsDetailInfo) item;
                // Records the holder's adapter position on the item.
                info.position = getAdapterPosition();
                itemView.setTag(item);
                checkbox.setChecked(info.isSelect);

                tv_name.setText(info.name);
                tv_price.setText(info.price);
                // A supplier_id of "0" shows the default shop label; otherwise the shop name is
                // set only when shop is present.
                if ("0".equals(info.supplier_id)) tv_shop.setText("默认店铺");
                else if (info.shop != null) tv_shop.setText(info.shop.cus_full_name);
                if (info.pic != null && info.pic.size() > 0) {
                    String imageUrl = info.pic.get(0);
                    if (isEmpty(imageUrl)) {
                        iv_image.setImageResource(R.mipmap.iv_empty);
                    } else if (imageUrl.startsWith("http")) {
                        ImageLoaderImpl.getInstance().display(imageUrl, iv_image, R.mipmap.iv_empty);
                    } else {
                        File file = new File(imageUrl);
                        ImageLoaderImpl.getInstance().display(file, iv_image);
                    }
                } else {
                    iv_image.setImageResource(R.mipmap.iv_empty);
                }
            }
        }
    }
}
