/*
 * Shows a list of shop records read through DBManager for the current user, lets the user tick
 * rows or toggle all of them, and uploads the ticked ones through a bound UploadService. init
 * loads the list into MyShopAdapter once, and EVENT_ADD_SHOP or EVENT_EDIT_SHOP events read it
 * again. The adapter's list is shared state: checkbox clicks and the select-all toggle write
 * isSelect on its items, upload reads those flags, and both the upload callback and the long-press
 * delete remove entries from it. The screen finishes when the service reports completion, and
 * onDestroy unbinds the connection that upload created.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import com.norvavel.sxyx.bean.ShopDetailResponse;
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

/** 本地添加 */
public class MyShopLocalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen with no extras; everything it shows is read from the local store in init.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyShopLocalActivity.class));
    }

    private MyShopAdapter adapter;
    /**
     * State of the select-all toggle; it changes only on tv_all clicks, and single checkbox clicks
     * leave it as it is.
     */
    private boolean isAllSelect;
    private TextView tv_all;
    /**
     * Set by each row click to that row's current adapter position.
     */
    private int position;

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_upload).setOnClickListener(this);
        tv_all = $(R.id.tv_all);
        tv_all.setOnClickListener(this);
        RecyclerView rv_shop = $(R.id.rv_shop);
        rv_shop.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyShopAdapter();

        // The same userid keys both the read below and the clean call after it.
        String userid = UserInfoCache.getInstance().getUserInfo().userid;
        List<ShopDetailResponse.ShopDetailInfo> data = DBManager.getInstance().get(userid, DBManager.Type.SHOP, ShopDetailResponse.ShopDetailInfo.class);
        adapter.setData(data);
        rv_shop.setAdapter(adapter);

       // Runs after setData, so the rows already read stay in the adapter whatever clean does to
       // the stored copy.
       DBManager.getInstance().clean(userid, DBManager.Type.SHOP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_all:
                // Select-all does nothing on a null or empty list. For example, with 3 unticked
                // rows the first click sets all 3 isSelect flags to true and the second click
                // clears all 3.
                if (adapter.list != null && adapter.list.size() > 0) {
                    isAllSelect = !isAllSelect;
                    // The label names what the next click will do.
                    tv_all.setText(isAllSelect?"取消":"全选");
                    for (ShopDetailResponse.ShopDetailInfo shopDetailInfo : adapter.list) {
                        shopDetailInfo.isSelect = isAllSelect;
                    }
                    // A full refresh rebinds every visible row, so each checkbox picks up its new
                    // isSelect value.
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_upload:
                upload();
                break;
        }
    }

    /**
     * Copies the ticked items into a new list, so later removals from the adapter's list do not
     * change what is handed to the service. Nothing happens when no row is ticked. The upload
     * itself starts in onServiceConnected, after binding completes.
     */
    private void upload() {
        if (adapter.list != null) {
            List<ShopDetailResponse.ShopDetailInfo> list = new ArrayList<>();
            for (ShopDetailResponse.ShopDetailInfo shopDetailInfo : adapter.list) {
                if (shopDetailInfo.isSelect) {
                    list.add(shopDetailInfo);
                }
            }
            if (list.size() > 0) {
                // The loading dialog cannot be dismissed by touch or back, so the user waits until
                // onComplete hides it.
                Dialog dialog = loading(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // Kept in a field so onDestroy can unbind it; each call to upload replaces it.
                connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Log.e(getClass().getSimpleName(), "onServiceConnected() " + name + " " + service);
                        // A null binder builds no callback and starts no upload.
                        if (service != null) {
                            callback = new UploadService.UploadCallback() {
                                @Override
                                public void onSuccess(int position) {
                                    // Removes the row at the index the service reports; each
                                    // removal shifts the rows after it down by one.
                                    adapter.list.remove(position);
                                    adapter.notifyItemRemoved(position);
                                }

                                @Override
                                public void onComplete(int failCount) {
                                    loading(false);
                                    if (failCount > 0) {
                                        ToastUtil.getInstance().show("上传完成,其中有" + failCount + "个上传失败!");
                                    } else {
                                        ToastUtil.getInstance().show("上传成功");
                                    }
                                    // This activity is registered on the bus as well, because
                                    // needEventBus returns true, so its own onEvent also reads the
                                    // list again.
                                    EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_ADD_SHOP));
                                    finish();
                                }
                            };
                            // The binder is cast to UploadService.LocalBinder to reach the service
                            // instance in this process.
                            UploadService uploadService = ((UploadService.LocalBinder) service).getService();
                            uploadService.uploadShop(list, callback);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.e(getClass().getSimpleName(), "onServiceDisconnected() " + name);
                    }
                };
                Intent intent = new Intent(this, UploadService.class);
                intent.setAction("com.sumsoar.sxyx.service.action.upload_shop");
                // BIND_AUTO_CREATE creates the service if it is not already running.
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private ServiceConnection connection;
    private UploadService.UploadCallback callback;
    @Override
    protected void onDestroy() {
        if (connection != null) {
            unbindService(connection);
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        if (eventCenter.type == EventCenter.EVENT_ADD_SHOP || eventCenter.type == EventCenter.EVENT_EDIT_SHOP) {
            List<ShopDetailResponse.ShopDetailInfo> data = DBManager.getInstance().get(UserInfoCache.getInstance().getUserInfo().userid, DBManager.Type.SHOP,ShopDetailResponse.ShopDetailInfo.class);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_myshop_local;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Holds the list shared with the activity. setData does not notify, so callers must refresh
     * the view themselves: init does this by attaching the adapter, and onEvent by calling
     * notifyDataSetChanged.
     */
    private class MyShopAdapter extends RecyclerView.Adapter<VH> {

        private List<ShopDetailResponse.ShopDetailInfo> list;

        /**
         * Takes a raw List, so any list is accepted; its rows are cast to ShopDetailInfo only when
         * they are used.
         */
        private void setData(List data) {
            this.list = data;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_shop, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                if (payloads == null || payloads.size() == 0) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    Log.e("onBindViewHolderImpl()", "局部刷新 position: " + position + " " + payloads);
                    Object payload = payloads.get(0);
                    holder.bindData(payload);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Object o = list.get(position);
            holder.bindData(o);
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends VH implements View.OnClickListener {

            ImageView iv_image = $(R.id.iv_image);
            TextView tv_shop = $(R.id.tv_shop);
            TextView tv_phone = $(R.id.tv_phone);
            TextView tv_address = $(R.id.tv_address);
            CheckBox checkbox = $(R.id.checkbox);

            public ViewHolder(View itemView) {
                super(itemView);
                // Every holder on this screen makes the checkbox visible and clickable.
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setOnClickListener(this);
                itemView.setOnClickListener(this);
                // A long press asks for confirmation, then deletes the record from the store by id
                // and removes the row from the adapter's list.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogHelper.show(MyShopLocalActivity.this, "确定要删除此商铺吗?", "确定", "取消", new DialogHelper.DialogHelperCallback() {
                            @Override
                            public void onConfirm() {
                                // The position is read when the user confirms, after the dialog,
                                // so it reflects any shifts that happened since the long press.
                                int adapterPosition = getAdapterPosition();
                                // v is the long-pressed itemView, whose tag bindData set to the
                                // row's item.
                                ShopDetailResponse.ShopDetailInfo shopDetailInfo = (ShopDetailResponse.ShopDetailInfo) v.getTag();
                                DBManager.getInstance().delete(UserInfoCache.getInstance().getUserInfo().userid, shopDetailInfo.id, DBManager.Type.SHOP);
                                adapter.list.remove(adapterPosition);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {}
                        });
                        return true;
                    }
                });
            }

            @Override
            public void onClick(View v) {
                position = getAdapterPosition();
                // A checkbox click copies the new checked state into the item; a click anywhere
                // else on the row opens the shop detail screen for the item held in the row's tag.
                if (v.getId() == R.id.checkbox) {
                    ShopDetailResponse.ShopDetailInfo shopDetailInfo = adapter.list.get(position);
                    shopDetailInfo.isSelect = checkbox.isChecked();
                } else {
                    ShopDetailResponse.ShopDetailInfo shopDetailInfo = (ShopDetailResponse.ShopDetailInfo) v.getTag();
                    ShopDetailActivity.start(MyShopLocalActivity.this, shopDetailInfo);
                }
            }

            @Override
            public void bindData(Object data) {
                // Records the holder's adapter position on the item and stores the item as the tag
                // that the click handlers read back.
                ShopDetailResponse.ShopDetailInfo shopDetailInfo = (ShopDetailResponse.ShopDetailInfo) data;
                shopDetailInfo.position = getAdapterPosition();
                itemView.setTag(data);
                // The checkbox is always set from isSelect, so a recycled holder never keeps
                // another row's tick.
                checkbox.setChecked(shopDetailInfo.isSelect);
                tv_shop.setText(shopDetailInfo.cus_full_name);
                // The contact name and the boss phone share one line, separated by five spaces.
                String s = shopDetailInfo.link_name + "     " + shopDetailInfo.cus_boss_tel;
                tv_phone.setText(s);
                tv_address.setText(shopDetailInfo.cus_addr);

                // A cus_cards value starting with "http" is loaded as a URL with iv_empty as
                // placeholder, and any other non-empty value is loaded as a local file, for
                // example "/sdcard/a.jpg". A null or empty value shows iv_empty.
                if (shopDetailInfo.cus_cards != null && shopDetailInfo.cus_cards.length() > 0) {
                    String cardImage = shopDetailInfo.cus_cards;
                    if (cardImage.startsWith("http")) {
                        ImageLoaderImpl.getInstance().display(cardImage, iv_image, R.mipmap.iv_empty);
                    } else {
                        ImageLoaderImpl.getInstance().display(new File(cardImage), iv_image);
                    }
                } else {
                    iv_image.setImageResource(R.mipmap.iv_empty);
                }

            }
        }
    }
}
