/*
 * Runs batch uploads of goods and shop records as a bound Android service, which clients reach
 * through LocalBinder. uploadGoods and uploadShop split each item's pictures into remote URLs and
 * local files, compress each local file into the external cache, upload the compressed files, and
 * collect the returned URLs keyed by picture slot. The matching submit then adds or updates the
 * record on the server. Each successful submit deletes the item's local database copy and removes
 * it from the list the caller passed in, so only failed items remain in that list. For each kind,
 * a busy flag, a failure counter and a callback are shared by all asynchronous callbacks of a
 * batch and are reset when the batch finishes.
 */
package com.norvavel.sxyx.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyGoodsDetailResponse.MyGoodsDetailInfo;
import com.norvavel.sxyx.bean.ShopDetailResponse.ShopDetailInfo;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.DBManager;
import com.norvavel.sxyx.util.ImageCompressHelper;
import com.norvavel.sxyx.util.ImageCompressHelper.OnCompletionListener;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Goods and shop batches keep separate state, so one of each can run at the same time. A second
 * call of the same kind while one is running is ignored, except that it swaps the callback.
 */
public class UploadService extends Service {
    private static final String TAG = "UploadService";
    /**
     * Neither action is checked anywhere here; onBind and onStartCommand only log the intent's
     * action.
     */
    public static final String ACTION_UPLOAD_GOODS = "com.sumsoar.sxyx.service.action.upload_goods";
    public static final String ACTION_UPLOAD_SHOP = "com.sumsoar.sxyx.service.action.upload_shop";
    /**
     * Set when a batch starts and cleared only when its last item has succeeded or failed; while
     * it is set, further calls for the same kind return early.
     */
    private boolean isShopUploading;
    private boolean isGoodsUploading;
    /**
     * Number of items in the running batch that have failed so far. Failed items stay in the list,
     * so a batch ends when the list size equals this count.
     */
    private int shop_fail_count;
    private int goods_fail_count;

    /**
     * Returned from onBind so a client in the same process can call uploadGoods and uploadShop
     * directly on the service instance.
     */
    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * onSuccess(position) fires for each successful submit while other items are still pending.
     * The item that ends the batch yields onComplete instead, with the number of failed items.
     * Failures get no per-item call.
     */
    public interface UploadCallback {
        void onComplete(int fail_count);

        void onSuccess(int position);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind() " + intent.getAction());
        // The binder is created in onCreate, which the system runs before any onBind.
        return binder;
    }

    private LocalBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate()");
        binder = new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand() " + intent.getAction());
        // START_NOT_STICKY tells the system not to recreate the service on its own after killing
        // it. Start intents trigger no work here.
        return START_NOT_STICKY;
    }

    /**
     * Sends one goods item with its picture URLs joined by commas in ascending key order; for
     * example, keys 0, 1 and 2 holding a, b and c give "a,b,c". A null or empty img gives an empty
     * pic value, and position is only passed on to the callback.
     */
    public void submit(final MyGoodsDetailInfo goods, final List<MyGoodsDetailInfo> goodsList, final int position, SparseArray<String> img) {
        Log.e("submit()", "position: " + position);
        StringBuilder builder = new StringBuilder();
        if (img != null && img.size() > 0) {
            for (int i = 0; i < img.size(); i++) {
                builder.append(img.valueAt(i));
                if (i < img.size() - 1) {
                    builder.append(',');
                }
            }
        }
        // Uses the add endpoint when product_id is empty and the update endpoint otherwise;
        // publishType falls back to "0" when the item has none.
        HttpManager.Builder request = HttpManager.post()
                .url(BaseActivity.isEmpty(goods.product_id) ? WebAPI.ADDPRODUCT : WebAPI.UPDATEPRODUCT)
                .addParams("id", goods.product_id)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .addParams("ucenterid", UserInfoCache.getInstance().getUserInfo().ucenterid)
                .addParams("pic", builder.toString())
                .addParams("name", goods.name)
                .addParams("classify", goods.classify)
                .addParams("serial_no", goods.serial_no)
                .addParams("label_sys_id", goods.label_sys_id)
                .addParams("price", goods.price)
                .addParams("supply_price", goods.supply_price)
                .addParams("box_quantity", goods.box_quantity)
                .addParams("unit", goods.unit)
                .addParams("supplier_id", goods.supplier_id)
                .addParams("supplier_code", goods.supplier_code)
                .addParams("size", goods.size)
                .addParams("color", goods.color)
                .addParams("material", goods.material)
                .addParams("weight", goods.weight)
                .addParams("volume", goods.volume)
                .addParams("remark", goods.remark)
                .addParams("min_order", goods.min_order)
                .addParams("package", goods.pack)
                .addParams("publishType", goods.publishType == null ? "0" : goods.publishType)
                .addParams("audio_path", goods.audio_path)
                .addParams("audio_title", goods.audio_title)
                .addParams("audio_time", goods.audio_time)
                .addParams("audio_addtime", goods.audio_addtime);
        // provide_id is sent whenever product_id is non-null.
        if (goods.product_id != null) {
            request.addParams("provide_id", goods.provide_id);
        }
        request.execute(new HttpManager.ResponseCallback<BaseResponse>() {
            @Override
            public void onFail() {
                ToastUtil.getInstance().showNetError();
                goodsFailed(goodsList);
            }

            @Override
            public void onError(String errMessage) {
                ToastUtil.getInstance().show(errMessage);
                goodsFailed(goodsList);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The local copy is deleted only after the server accepted the item.
                DBManager.getInstance().delete(UserInfoCache.getInstance().getUserInfo().userid, goods.id, DBManager.Type.GOODS);
                // Removing the item shrinks the shared list, so remaining size minus failures is
                // the number of items still in flight. Example: with three items and one already
                // failed, the first success leaves 2 - 1 = 1 and reports onSuccess, and the next
                // leaves 1 - 1 = 0 and reports onComplete(1).
                goodsList.remove(goods);
                int total = goodsList.size();
                if (total - goods_fail_count == 0) {
                    if (goodsCallback != null) {
                        goodsCallback.onComplete(goods_fail_count);
                    }
                    // Clearing the flag and the counter lets the next uploadGoods call start a new
                    // batch.
                    isGoodsUploading = false;
                    goods_fail_count = 0;
                } else {
                    if (goodsCallback != null) {
                        goodsCallback.onSuccess(position);
                    }
                }
            }
        });
    }

    /**
     * Replaced on every uploadGoods call, even one that returns early as busy, so the latest
     * caller receives the running batch's events.
     */
    private UploadCallback goodsCallback;

    /**
     * Counts one failed goods item. Failed items stay in goodsList, so the batch is only finished
     * once every remaining entry has failed. The counter and the busy flag are reset so a later
     * uploadGoods call can start again.
     */
    private void goodsFailed(List<MyGoodsDetailInfo> goodsList) {
        goods_fail_count++;
        // Example: with two items left in the list, the second failure gives 2 - 2 = 0, so the
        // batch ends with onComplete(2).
        if (goodsList.size() - goods_fail_count == 0) {
            if (goodsCallback != null) {
                goodsCallback.onComplete(goods_fail_count);
            }
            isGoodsUploading = false;
            goods_fail_count = 0;
        }
    }

    /** Counts an item whose pictures failed once, however many of them fail. */
    private void goodsItemFailed(boolean[] failed, List<MyGoodsDetailInfo> goodsList) {
        if (!failed[0]) {
            failed[0] = true;
            goodsFailed(goodsList);
        }
    }

    /**
     * Starts a goods batch. An empty list completes at once with onComplete(0) without marking the
     * service busy. Otherwise each item is handled on its own, and items finish in whatever order
     * their callbacks arrive.
     */
    public void uploadGoods(List<MyGoodsDetailInfo> goodsList, UploadCallback callback) {
        this.goodsCallback = callback;
        if (isGoodsUploading) {
            return;
        }
        if (goodsList.isEmpty()) {
            if (callback != null) {
                callback.onComplete(0);
            }
            return;
        }
        isGoodsUploading = true;
        for (int i = 0; i < goodsList.size(); i++) {
            // Both arrays are keyed by the picture's index in goods.pic, so uploaded URLs land in
            // their original slots. For example, a remote URL at index 0 and a local path at index
            // 1 give URL key 0 and file key 1.
            final SparseArray<String> img_url_list = new SparseArray<>();
            final SparseArray<File> img_file_list = new SparseArray<>();
            final MyGoodsDetailInfo goods = goodsList.get(i);
            // A one-element array lets the anonymous callbacks mark this item as failed; each item
            // gets a fresh one.
            final boolean[] goods_failed = {false};
            if (goods.pic != null && goods.pic.size() > 0) {
                for (int j = 0; j < goods.pic.size(); j++) {
                    String path = goods.pic.get(j);
                    // Paths starting with "http" are treated as already uploaded and are reused as
                    // they are.
                    if (path.startsWith("http")) {
                        img_url_list.put(j, path);
                    } else {
                        img_file_list.put(j, new File(path));
                    }
                }
            }
            // With no local file, the item is submitted at once with its existing URLs.
            if (img_file_list.size() == 0) {
                submit(goods, goodsList, goods.position, img_url_list);
            } else {
                // compressions still pending
                final int[] count = {img_file_list.size()};
                for (int j = img_file_list.size() - 1; j >= 0; j--) {
                    // Each compressed copy gets a new random name in the external cache dir, so
                    // concurrent compressions never share an output file.
                    File cacheFile = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                    // The key is captured so the compressed file replaces the original in the same
                    // slot; put on an existing key leaves the array size unchanged.
                    final int position = img_file_list.keyAt(j);
                    ImageCompressHelper.process(img_file_list.valueAt(j), cacheFile, new OnCompletionListener() {
                        @Override
                        public void onSuccess(File file) {
                            count[0]--;
                            img_file_list.put(position, file);
                            Log.e("ImageCompress", "onSuccess() " + this + " left: " + count[0] + " size: " + img_file_list.size() + " " + file + " " + img_file_list);
                            // Uploads start only after the last compression finishes, so by then
                            // every entry in img_file_list is a compressed file.
                            if (count[0] == 0) {
                                for (int k = 0; k < img_file_list.size(); k++) {
                                    final int key = img_file_list.keyAt(k);
                                    // Uploads run side by side, and each stores its URL under its
                                    // picture's key.
                                    HttpManager.getInstance().uploadFile("http://img.example/", img_file_list.valueAt(k), new HttpManager.ResponseCallback<String>() {
                                        @Override
                                        public void onSuccess(String url) {
                                            img_url_list.put(key, url);
                                            // The item is ready once every picture has a URL. For
                                            // example, three pictures with one remote start at
                                            // size 1 and reach 3 after the two uploads.
                                            if (img_url_list.size() == goods.pic.size()) {
                                                submit(goods, goodsList, goods.position, img_url_list);
                                            }
                                        }

                                        @Override
                                        public void onError(String errMessage) {
                                            // A failed upload never adds its URL, so the size
                                            // check can't pass and the item is not submitted. It
                                            // is still counted as failed only once.
                                            goodsItemFailed(goods_failed, goodsList);
                                        }

                                        @Override
                                        public void onFail() {
                                            goodsItemFailed(goods_failed, goodsList);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            // A failed compression keeps count above zero, so no upload for this
                            // item ever starts.
                            goodsItemFailed(goods_failed, goodsList);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends one shop. cus_cards gets the URL at key -1, or null when there is none, and the other
     * URLs are joined with '|'. SparseArray keeps keys ascending, so -1 comes first and skipping
     * it leaves no stray separator: keys -1, 0 and 1 give "u0|u1".
     */
    public void submit(final ShopDetailInfo shop, final List<ShopDetailInfo> shopList, final int position, final SparseArray<String> img_url_list) {
        Log.e("submit()", "position: " + position);
        String card_img = img_url_list.get(-1, null);
        Log.e("card_", "" + card_img);
        StringBuilder builder = new StringBuilder();
        // key -1 holds the business card image, sent separately
        for (int i = 0; i < img_url_list.size(); i++) {
            if (img_url_list.keyAt(i) != -1) {
                builder.append(img_url_list.valueAt(i));
                if (i < img_url_list.size() - 1) {
                    builder.append('|');
                }
            }
        }

        Log.e("submit_img", "" + builder.toString());
        // Uses the add endpoint when supplier_id is empty and the update endpoint otherwise.
        HttpManager.post()
                .url(BaseActivity.isEmpty(shop.supplier_id) ? WebAPI.ADDSTORE : WebAPI.UPDATESTORE)
                .addParams("id", shop.supplier_id)
                .addParams("cus_cards", card_img)
                .addParams("cus_picpath", builder.toString())
                .addParams("link_name", shop.link_name)
                .addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
                .addParams("cus_full_name", shop.cus_full_name)
                .addParams("cus_short_name", shop.link_name)
                .addParams("cus_tel", shop.cus_tel)
                .addParams("cus_email", shop.cus_email)
                .addParams("cus_addr", shop.cus_addr)
                .addParams("cus_boss", shop.cus_boss)
                .addParams("cus_boss_tel", shop.cus_boss_tel)
                .addParams("cus_cooprate_time", shop.cus_cooprate_time)
                .addParams("cus_status", shop.cus_status)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().showNetError();
                        shopFailed(shopList);
                    }

                    @Override
                    public void onError(String errMessage) {
                        ToastUtil.getInstance().show(errMessage);
                        shopFailed(shopList);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Uses the same completion rule as the goods batch: the batch ends when
                        // every item left in shopList has failed.
                        DBManager.getInstance().delete(UserInfoCache.getInstance().getUserInfo().userid, shop.id, DBManager.Type.SHOP);
                        shopList.remove(shop);
                        int total = shopList.size();
                        if (total - shop_fail_count == 0) {
                            if (shopCallback != null) {
                                shopCallback.onComplete(shop_fail_count);
                            }
                            isShopUploading = false;
                            shop_fail_count = 0;
                        } else {
                            if (shopCallback != null) {
                                shopCallback.onSuccess(position);
                            }

                        }
                    }
                });

    }

    /**
     * Replaced on every uploadShop call, whether busy or not, so the latest caller receives the
     * running batch's events.
     */
    private UploadCallback shopCallback;

    /**
     * Counts one failed shop. The shop batch finishes once every item left in shopList has
     * failed; the counter and isShopUploading are then reset for the next uploadShop call.
     */
    private void shopFailed(List<ShopDetailInfo> shopList) {
        shop_fail_count++;
        if (shopList.size() - shop_fail_count == 0) {
            if (shopCallback != null) {
                shopCallback.onComplete(shop_fail_count);
            }
            isShopUploading = false;
            shop_fail_count = 0;
        }
    }

    /** Counts an item whose pictures failed once, however many of them fail. */
    private void shopItemFailed(boolean[] failed, List<ShopDetailInfo> shopList) {
        if (!failed[0]) {
            failed[0] = true;
            shopFailed(shopList);
        }
    }

    /**
     * Starts a shop batch, with the same busy check and empty-list handling as uploadGoods. The
     * card image sits under key -1 and the shop pictures under their indexes, so both share one
     * pair of arrays.
     */
    public void uploadShop(List<ShopDetailInfo> shopList, UploadCallback callback) {
        this.shopCallback = callback;
        if (isShopUploading) {
            return;
        }
        if (shopList.isEmpty()) {
            if (callback != null) {
                callback.onComplete(0);
            }
            return;
        }
        isShopUploading = true;
        for (int i = 0; i < shopList.size(); i++) {
            SparseArray<String> img_url_list = new SparseArray<>();
            final SparseArray<File> img_file_list = new SparseArray<>(); //待上传的图片文件列表
            final ShopDetailInfo shop = shopList.get(i);
            final boolean[] shop_failed = {false};
            // The card image follows the same remote-or-local split as the shop pictures.
            if (!BaseActivity.isEmpty(shop.cus_cards)) {
                if (shop.cus_cards.startsWith("http")) {
                    img_url_list.put(-1, shop.cus_cards);
                } else {
                    img_file_list.put(-1, new File(shop.cus_cards));
                }
            }
            if (shop.cus_picpath != null && shop.cus_picpath.size() > 0) {
                for (int j = 0; j < shop.cus_picpath.size(); j++) {
                    String path = shop.cus_picpath.get(j);
                    if (path.startsWith("http")) {
                        img_url_list.put(j, path);
                    } else {
                        img_file_list.put(j, new File(path));
                    }
                }
            }
            if (img_file_list.size() == 0) {
                submit(shop, shopList, shop.position, img_url_list);
            } else {
                // count_shop first counts compressions down to zero, then counts finished uploads
                // back up.
                final int[] count_shop = {img_file_list.size()};
                for (int j = img_file_list.size() - 1; j >= 0; j--) {
                    File cacheFile = new File(getExternalCacheDir(), UUID.randomUUID().toString() + ".jpg");
                    final int position = img_file_list.keyAt(j);
                    ImageCompressHelper.process(img_file_list.valueAt(j), cacheFile, new OnCompletionListener() {
                        @Override
                        public void onSuccess(File file) {
                            count_shop[0]--;
                            img_file_list.put(position, file);
                            Log.e("ImageCompress", "onSuccess() count_shop: " + count_shop[0] + " size: " + img_file_list.size() + " " + file + " " + img_file_list);
                            if (count_shop[0] == 0) {
                                for (int k = 0; k < img_file_list.size(); k++) {
                                    final int key = img_file_list.keyAt(k);
                                    HttpManager.getInstance().uploadFile("http://img.example/", img_file_list.valueAt(k), new HttpManager.ResponseCallback<String>() {
                                        @Override
                                        public void onSuccess(String url) {
                                            // Submits once finished uploads equal the number of
                                            // local files. For example, two local files go 2, 1, 0
                                            // while compressing and 0, 1, 2 while uploading, then
                                            // submit at 2; remote entries are already in
                                            // img_url_list.
                                            count_shop[0]++;
                                            img_url_list.put(key, url);
                                            Log.e("img_____" , key + url);
                                            if (count_shop[0] == img_file_list.size()) {
                                                submit(shop, shopList, shop.position, img_url_list);
                                            }
                                        }

                                        @Override
                                        public void onError(String errMessage) {
                                            // A failed upload leaves count_shop short of the file
                                            // count, so the shop is not submitted.
                                            shopItemFailed(shop_failed, shopList);
                                        }

                                        @Override
                                        public void onFail() {
                                            shopItemFailed(shop_failed, shopList);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            // A failed compression keeps count_shop above zero, so no upload for
                            // this shop starts.
                            shopItemFailed(shop_failed, shopList);
                        }
                    });
                }
            }
        }
    }
}
