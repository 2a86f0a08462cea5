/*
 * Shows the user's favourites as a paged list with pull-to-refresh, load-more, and an edit mode
 * for selecting and removing items. getData fetches pages of ten with the shared token from
 * KJDSHomeAct: page 1 replaces the adapter contents and ends the refresh, and later pages append.
 * cur holds the last page loaded and is reset to 1 on refresh and after each delete. The
 * right-hand label toggles edit mode, which shows a bar whose select-all box is kept in agreement
 * with the item checkboxes by refreshCheckBox.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.MyCollectionAdapter;
import com.norvavel.kjds.bean.MyCollectionBean;
import com.norvavel.kjds.http.KjdsAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class KJDSMyCollectionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private RecyclerView recyclerView;
    private MyCollectionAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;

    private RelativeLayout empty_view;
    private RelativeLayout content_view;
    //编辑共用布局
    private RelativeLayout rl_edit;
    private CheckBox cb_all_select;
    private RelativeLayout rl_delete;

    /**
     * Last page loaded, counting from 1; it moves forward only when a later page returns items, so
     * an empty page is requested again on the next load-more.
     */
    private int cur = 1;
    private Button bt_go_to_home;

    public static void start(Context context) {
        Intent intent = new Intent(context, KJDSMyCollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        iv_back = (ImageView) $(R.id.iv_back);
        tv_title = (TextView) $(R.id.tv_title);

        tv_right = (TextView) $(R.id.tv_right);
        recyclerView = (RecyclerView) $(R.id.rv_my_collection);
        rl_edit = (RelativeLayout) $(R.id.rl_edit);
        cb_all_select = (CheckBox) $(R.id.cb_all_select);
        rl_delete = (RelativeLayout) $(R.id.rl_delete);
        empty_view = (RelativeLayout) $(R.id.empty_view);
        content_view = (RelativeLayout) $(R.id.content_view);
        bt_go_to_home = (Button) $(R.id.bt_go_to_home);


        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        cb_all_select.setOnClickListener(this);
        bt_go_to_home.setOnClickListener(this);

        initAdapter();
        tv_title.setText(getResources().getString(R.string.my_collection));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getResources().getString(R.string.edit));
        // The first load uses the same page-1 path as a pull-to-refresh.
        getData(cur);
    }

    private void initAdapter() {
        adapter = new MyCollectionAdapter();
        recyclerView.setItemViewCacheSize(20);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        // Horizontal drags do not start the pull, so sideways gestures in the list are not taken
        // over by the refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        // The header is also added as a UI handler so it is told about the pull's progress.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pull-to-refresh is allowed only when the adapter's isTop() returns true.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // cur is reset before the request, so the next load-more asks for page 2.
                getData(cur = 1);
            }
        });

        adapter.setOnAdapterListener(new MyCollectionAdapter.onAdapterListener() {
            @Override
            public void onDelete(int position, MyCollectionBean.DataBean bean) {
                // Removing one item goes through the same request as the bulk delete in onClick.
                deleteById(bean.getId());
            }

            @Override
            public void onCheckChange() {
                // Keeps the select-all box in step after any single item checkbox changes.
                refreshCheckBox(adapter.getList());
            }
        });

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page without changing cur; cur moves only once that page comes
                // back with items.
                getData(cur + 1);
            }
        });

    }

    /**
     * An index of 1 means a first load or refresh, and anything higher means load-more; each
     * callback uses it to choose which indicator to close.
     */
    private void getData(final int index) {
        String url = KjdsAPI.SHOPFAVORITE +
                "?token=" + KJDSHomeAct.userToken +
                "&pageIndex=" + Integer.toString(index) +
                "&pageSize=" + 10;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<MyCollectionBean>() {
            @Override
            public void onFail() {
                // Every outcome closes the indicator that matches index, so a failed request does
                // not leave a spinner running.
                loading(false);
                if (index == 1) {
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyLoadMoreCompleted();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                loading(false);
                if (index == 1) {
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    if (adapter != null) {
                        adapter.notifyLoadMoreCompleted();
                    }
                }

            }

            @Override
            public void onSuccess(MyCollectionBean bean) {
                loading(false);


                // onDestroy sets these to null, so a response that arrives after the screen has
                // closed stops here.
                if (adapter == null || ptrFrameLayout == null) {
                    return;
                }
                // A missing data list shows the empty view and closes any open refresh or
                // load-more indicator.
                if (bean == null || bean.getData() == null) {
                    empty_view.setVisibility(View.VISIBLE);
                    if (index == 1) {
                        ptrFrameLayout.refreshComplete();
                    } else {
                        adapter.notifyLoadMoreCompleted();
                    }
                    return;
                }
                List<MyCollectionBean.DataBean> data = bean.getData();

                if (index == 1) {

                    // Select-all is cleared whenever page 1 is loaded again.
                    cb_all_select.setChecked(false);

                    if (data == null || data.size() == 0) {
                        empty_view.setVisibility(View.VISIBLE);
                        // content_view is shown again when a later page 1 has items.
                        content_view.setVisibility(View.GONE);
                    } else {
                        empty_view.setVisibility(View.GONE);
                        content_view.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(data);
                    ptrFrameLayout.refreshComplete();

                } else {
                    // Select-all is cleared only when items were actually appended; cur stays put
                    // for an empty page.
                    if (data != null && data.size() > 0) {
                        cur++;
                        cb_all_select.setChecked(false);
                    }
                    // addData is called even for an empty page, and notifyLoadMoreCompleted is not
                    // called on this path.
                    adapter.addData(data);
                }

            }
        });
    }

    /**
     * id is either one id or several joined by commas, as built in onClick. On success a toast is
     * shown and the list reloads from page 1, so removed items drop out and paging starts over.
     */
    private void deleteById(String id) {
        HttpManager.post(mContext).url(KjdsAPI.SHOPFAVORITE)
                .addParams("token", KJDSHomeAct.userToken)
                .addParams("id", id)
                .exec(new HttpManager.ResponseCallbackWrapper<Object>() {
            @Override
            public void onError(int error_num, String message) {
                loading(false);
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(Object bean) {
                loading(false);
                ToastUtil.getInstance().show(R.string.kjds_uncollection_success);
                getData(cur = 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cleared so the null checks in the request callbacks skip all work once the screen is
        // gone.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    public FixPtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            onBackPressed();

        } else if (i == R.id.tv_right) {
            // The mode is detected by the label text.
            if (tv_right.getText().toString().equals(getString(R.string.edit))) {
                // Entering edit mode shows the selection bar and sets the label to a literal
                // string; the next branch compares against that same literal to leave the mode.
                adapter.setEditType(true);
                rl_edit.setVisibility(View.VISIBLE);
                tv_right.setText("完成");
            } else if (tv_right.getText().equals("完成")) {
                adapter.setEditType(false);
                rl_edit.setVisibility(View.GONE);
                tv_right.setText(R.string.edit);
            }
        } else if (i == R.id.rl_delete) {
            // Joins the ids of checked items with commas: ids 7 and 9 give "7,9,", and the
            // trailing comma is cut to leave "7,9" before the request.
            StringBuilder builder = new StringBuilder();
            for (MyCollectionBean.DataBean bean : adapter.getList()) {
                if (bean.isCheck()) {
                    builder.append(bean.getId());
                    builder.append(",");
                }
            }
            // nothing selected
            if (builder.length() > 0) {
                deleteById(builder.toString().substring(0, builder.toString().length() - 1));
            }
        } else if (i == R.id.cb_all_select) {
            // By the time onClick runs, the checkbox has already toggled, so isChecked gives the
            // new state; the setChecked calls repeat that state.
            if (cb_all_select.isChecked()) {
                cb_all_select.setChecked(true);
                for (MyCollectionBean.DataBean bean : adapter.getList()) {
                    bean.setCheck(true);
                }
                adapter.notifyDataSetChanged();
                // After every item is set the same way, refreshCheckBox confirms the box; on an
                // empty list the box ends up checked, since 0 of 0 counts as all.
                refreshCheckBox(adapter.getList());
            } else {
                cb_all_select.setChecked(false);
                for (MyCollectionBean.DataBean bean : adapter.getList()) {
                    bean.setCheck(false);
                }
                adapter.notifyDataSetChanged();
                refreshCheckBox(adapter.getList());
            }
        } else if (i == R.id.bt_go_to_home) {
            startActivity(new Intent(this, KJDSHomeAct.class));
        }
    }

    /**
     * Checks the select-all box only when every item in list is checked: 3 of 3 checks it, 2 of 3
     * clears it, and an empty list checks it because 0 equals 0.
     */
    private void refreshCheckBox(List<MyCollectionBean.DataBean> list) {
        int checkedCount = 0;
        for (MyCollectionBean.DataBean bean : list) {
            if (bean.isCheck()) {
                checkedCount++;
            }
        }
        if (checkedCount == list.size()) {
            cb_all_select.setChecked(true);
        } else {
            cb_all_select.setChecked(false);
        }
    }
}
