/*
 * Lists the user's favourites page by page, with pull-to-refresh, load-more and an edit mode for
 * removing items in bulk. getData(page) posts the page number with a page size of 20. Page 1
 * replaces the adapter's list and later pages are appended, and cur advances only when a later
 * page brings items. Selection is a select flag stored on each response item. Row clicks, the
 * select-all box and submit() all read and write that same flag. submit() sends the selected
 * collection ids as one comma-separated parameter and then reloads page 1, and an
 * EVENT_CHANGE_FAVOURITE event also reloads page 1.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MyFavouriteResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的收藏
 */

public class MyFavouriteActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_edit;
    /**
     * The bar for bulk actions, visible only in edit mode.
     */
    private View layout_bottom;
    private CheckBox cb_select_all;
    private View layout_empty;
    private FixPtrFrameLayout ptrFrameLayout;
    private MyFavouriteAdapter adapter;

    /**
     * The highest page loaded so far that is known to hold data. Load-more asks for cur + 1, and
     * only a non-empty page moves it forward.
     */
    private int cur;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyFavouriteActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_myfavourite;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);

        ((TextView) $(R.id.tv_title)).setText(R.string.favorites);

        tv_edit = (TextView) $(R.id.tv_edit);
        layout_bottom = $(R.id.layout_bottom);
        cb_select_all = (CheckBox) $(R.id.cb_select_all);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        layout_empty = $(R.id.layout_empty);
        RecyclerView rv_favourite = (RecyclerView) $(R.id.rv_favourite);

        ((TextView) $(R.id.tv_tip)).setText(R.string.no_favourite);
        Button btn_action = (Button) $(R.id.btn_action);
        btn_action.setText(R.string.look_look);
        btn_action.setOnClickListener(this);

        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // The handler is installed before the adapter is created, but checkCanDoRefresh only runs
        // on a user gesture, by which time adapter has been set.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting cur to 1 before the request makes the next load-more after a refresh
                // continue from page 2.
                loading(true);
                cur = 1;
                getData(cur);
            }
        });

        rv_favourite.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyFavouriteAdapter();
        rv_favourite.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // cur is not changed here. If the request fails or comes back empty, the next
                // load-more asks for the same page number again.
                getData(cur + 1);
            }
        });

        $(R.id.iv_back).setOnClickListener(this);
        $(R.id.tv_cancel).setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        cb_select_all.setOnClickListener(this);


        // Initial load of page 1. The refresh header is not shown for it.
        cur = 1;
        getData(cur);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                // Edit mode cannot be entered while there is nothing to select.
                if (adapter.list == null || adapter.list.size() == 0) return;

                if (!adapter.is_edit) {
                    tv_edit.setText(R.string.edit_complete);
                    layout_bottom.setVisibility(View.VISIBLE);
                    adapter.edit(true);
                } else {
                    tv_edit.setText(R.string.edit);
                    layout_bottom.setVisibility(View.GONE);
                    adapter.edit(false);
                }
                break;
            case R.id.tv_cancel:
                submit();
                break;
            case R.id.cb_select_all:
                // Copies the box's new checked state onto every item's select flag.
                adapter.selectAll(cb_select_all.isChecked());
                break;
            case R.id.btn_action:
                // Action button of the empty view: asks another screen to switch to home through
                // the event bus, then closes this one.
                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SELECT_HOME));
                finish();
                break;
        }
    }

    private void getData(final int index) {
        HttpManager.post().url(WebAPI.MYCOLLECTION)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<MyFavouriteResponse>() {
                    @Override
                    public void onFail() {
                        // Both failure callbacks stop whichever spinner matches the request:
                        // pull-to-refresh for page 1, load-more otherwise.
                        loading(false);
                        endLoad(index);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        endLoad(index);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onSuccess(MyFavouriteResponse response) {
                        loading(false);

                        List<MyFavouriteResponse.MyFavouriteInfo> list = null;
                        // A null response or a null data field only shows the empty view and
                        // returns before the list is touched.
                        if (response != null && response.data != null) {
                            list = response.data.resultList;
                        } else {
                            layout_empty.setVisibility(View.VISIBLE);
                            return;
                        }

                        // Page 1 replaces the whole list, so any select-all state from the old
                        // list is cleared. The bottom bar is hidden only when the new list is
                        // empty.
                        if (index == 1) {
                            cb_select_all.setChecked(false);

                            if (list == null || list.size() == 0) {
                                layout_empty.setVisibility(View.VISIBLE);
                                layout_bottom.setVisibility(View.GONE);
                            } else {
                                layout_empty.setVisibility(View.GONE);
                            }

                            adapter.setData(list);
                            ptrFrameLayout.refreshComplete();
                        } else {
                            // cur moves forward only on a non-empty page, for example from 2 to 3
                            // after page 3 arrives. The newly added items are unselected, so
                            // select-all is unchecked.
                            if (list != null && list.size() > 0) {
                                cur++;
                                cb_select_all.setChecked(false);
                            }
                            // A null or empty page is passed on too, and addData() reports it as
                            // the end of loading.
                            adapter.addData(list);
                        }
                    }
                });
    }

    /**
     * Closes whichever spinner a failed request for this index opened.
     */
    private void endLoad(int index) {
        if (index == 1) {
            ptrFrameLayout.refreshComplete();
        } else {
            adapter.notifyLoadMoreCompleted();
        }
    }

    /**
     * Joins the collection_id of each selected item with commas; for example, selected ids 5 and 9
     * give "5,9". sb stays null only when the list is null, and then len is 0 and the method
     * returns before sb is used.
     */
    private void submit() {
        StringBuilder sb = null;
        int len = 0;
        if (adapter.list != null) {
            sb = new StringBuilder();
            for (MyFavouriteResponse.MyFavouriteInfo info : (List<MyFavouriteResponse.MyFavouriteInfo>) adapter.list) {
                if (info.select) {
                    if (len > 0) {
                        sb.append(',');
                    }
                    sb.append(info.collection_id);
                    len++;
                }
            }
        }

        if (len == 0) return;
        loading(true);
        HttpManager.post().url(WebAPI.CANCELCOLLECTIONS)
                .addParams("collectionIds", sb.toString())
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // After a successful removal, page 1 is reloaded so the removed rows
                        // disappear. Edit mode and the bottom bar stay as they were.
                        loading(false);
                        cb_select_all.setChecked(false);
                        cur = 1;
                        getData(cur);
                    }
                });
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);

        // Raised when a favourite changes somewhere else. The list is reloaded from page 1.
        if (eventCenter != null && eventCenter.type == EventCenter.EVENT_CHANGE_FAVOURITE) {
            cur = 1;
            getData(cur);
        }
    }

    /**
     * Holds a raw list of MyFavouriteInfo items set by page 1 and extended by later pages. is_edit
     * controls whether rows show their checkboxes.
     */
    private class MyFavouriteAdapter extends BaseLoadMoreAdapter<VH> {

        private List list;
        private boolean is_edit;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appending relies on setData() having already stored a non-null list from page 1.
         */
        private void addData(List list) {
            if (list == null || list.size() == 0) {
                // An empty or null page is reported with notifyLoadMoreCompleted(true) instead of
                // being appended.
                notifyLoadMoreCompleted(true);
            } else {
                int oldLen = this.list.size();
                this.list.addAll(list);
                notifyItemRangeInserted(oldLen + 2, list.size());
                notifyLoadMoreCompleted();
            }
        }

        private void edit(boolean is_edit) {
            // A full rebind makes every visible row show or hide its checkbox at once.
            this.is_edit = is_edit;
            notifyDataSetChanged();
        }

        private void selectAll(boolean isChecked) {
            if (list != null) {
                for (Object object : list) {
                    ((MyFavouriteResponse.MyFavouriteInfo) object).select = isChecked;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        protected int getItemCountImpl() {
            return list == null ? 0 : list.size();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myfavourite, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // A failure while binding one item is caught and printed, so that row stays unbound
            // instead of crashing the list.
            try {
                holder.bindData(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * bindData() stores the bound item as the itemView tag, and onClick() reads it back from
         * there, so a click always acts on the row's current item.
         */
        private class ViewHolder extends VH implements View.OnClickListener {

            CheckBox checkbox = (CheckBox) $(R.id.checkbox);
            ImageView iv_image = (ImageView) $(R.id.iv_image);
            TextView tv_name = (TextView) $(R.id.tv_name);
            TextView tv_price = (TextView) $(R.id.tv_price);
            TextView tv_shop = (TextView) $(R.id.tv_shop);
            TextView tv_state = (TextView) $(R.id.tv_state);

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                MyFavouriteResponse.MyFavouriteInfo info = (MyFavouriteResponse.MyFavouriteInfo) itemView.getTag();

                if (is_edit) {
                    // Flips the item's flag and mirrors it on the row. Selecting rechecks the
                    // whole list: with 3 items and 2 already selected, selecting the third finds
                    // no unselected item and checks the select-all box. Unselecting always
                    // unchecks it.
                    info.select = !info.select;
                    checkbox.setChecked(info.select);

                    if (info.select) {
                        boolean isAll = true;
                        for (Object object : list) {
                            if (!((MyFavouriteResponse.MyFavouriteInfo) object).select) {
                                isAll = false;
                                break;
                            }
                        }
                        cb_select_all.setChecked(isAll);
                    } else {
                        cb_select_all.setChecked(false);
                    }
                } else {
                    // Outside edit mode, only items with overdue_type 0 and check_type 0 or 1 open
                    // a detail screen; any other item shows a toast. bindData() uses the same rule
                    // to show the state label.
                    if (info.overdue_type != 0 || (info.check_type != 0 && info.check_type != 1)) {
                        ToastUtil.getInstance().show(R.string.goods_out_of_date);
                        return;
                    }

                    // type picks the detail screen from 1 to 4. Any other value does nothing.
                    switch (info.type) {
                        case 1:
                            DemandDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 2:
                            SupplyDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 3:
                            ServiceDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                        case 4:
                            ServiceDemandDetailActivity.start(itemView.getContext(), info.publish_id);
                            break;
                    }
                }
            }

            @Override
            public void bindData(Object datas) {
                itemView.setTag(datas);
                MyFavouriteResponse.MyFavouriteInfo info = (MyFavouriteResponse.MyFavouriteInfo) datas;

                if (is_edit) {
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(info.select);
                } else {
                    checkbox.setVisibility(View.GONE);
                }

                // The state label is hidden exactly when the item is openable by the rule in
                // onClick().
                if (info.overdue_type == 0 && (info.check_type == 0 || info.check_type == 1)) {
                    tv_state.setVisibility(View.GONE);
                } else {
                    tv_state.setVisibility(View.VISIBLE);
                }

                tv_name.setText(info.title);
                tv_shop.setText(info.user_name);
                // Shows hRRemark when remark is empty.
                tv_price.setText(BaseActivity.isEmpty(info.remark) ? info.hRRemark : info.remark);

                // An item with no picture URL gets the placeholder image, so a recycled row does
                // not keep the previous item's picture.
                if (info.pic != null && info.pic.length() != 0) {
                    ImageLoaderImpl.getInstance().display(info.pic, iv_image);
                } else {
                    iv_image.setImageResource(R.mipmap.iv_empty);
                }
            }
        }
    }
}
