/*
 * Browsing-history screen that pages through the user's footprints from the server 50 at a time;
 * pull-to-refresh reloads page 1 and the adapter's load-more asks for the page after the last one
 * loaded. The field cur holds the last page that returned items: it goes up only when a later page
 * comes back non-empty, and goes back to 1 on refresh or after a delete. An edit toggle in the
 * title bar shows a bottom bar with select-all and delete; delete joins the checked ids with
 * commas, posts them, then reloads from page 1. refreshCheckBox keeps the select-all box in step
 * with the checks on each item.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.FootPrintAdapter;
import com.norvavel.kjds.bean.FootPrintBean;
import com.norvavel.kjds.http.KjdsAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * 我的足迹
 */

public class KJDSFootPrintActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView tv_title;
    private TextView tv_right;
    private RelativeLayout rl_edit;
    private RelativeLayout rl_delete;
    private CheckBox cb_all_select;
    private RelativeLayout empty_view;
    private RelativeLayout content_view;
    private Button bt_go_to_home;

    private FootPrintAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;
    /**
     * Last page that returned data; starts at 1.
     */
    private int cur = 1;

    public static void start(Context context){
        Intent intent = new Intent(context,KJDSFootPrintActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_footprint;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        tv_title = $(R.id.tv_title);
        recyclerView = $(R.id.rv_footprint);
        tv_right = $(R.id.tv_right);
        rl_edit = $(R.id.rl_edit);
        cb_all_select = $(R.id.cb_all_select);
        rl_delete = $(R.id.rl_delete);

        empty_view = $(R.id.empty_view);
        content_view = $(R.id.content_view);
        bt_go_to_home = $(R.id.bt_go_to_home);

        $(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        cb_all_select.setOnClickListener(this);
        bt_go_to_home.setOnClickListener(this);

        initAdapter();

        tv_title.setText(getResources().getString(R.string.foot_print));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getResources().getString(R.string.edit));
        getData(cur);
    }

    private void initAdapter() {
        adapter = new FootPrintAdapter();
        // Keeps up to 50 item views cached, the same as the page size requested in getData.
        recyclerView.setItemViewCacheSize(50);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        manager.setAutoMeasureEnabled(true);
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapter);
        ptrFrameLayout =  $(R.id.ptrFrameLayout);
        // Horizontal swipes on items do not start a pull.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACMESTORE");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the adapter reports the list scrolled to the
                // top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh puts the field back to page 1 before fetching.
                getData(cur = 1);
            }
        });

        adapter.setOnAdapterListener(new FootPrintAdapter.onAdapterListener() {
            @Override
            public void onDelete(final int position, FootPrintBean.DataBean data) {
                // Deleting one item sends just its id; the list is then reloaded from page 1 by
                // delData.
                delData(data.getId());
            }

            @Override
            public void onCheckChange() {
                refreshCheckBox(adapter.getList());
            }
        });
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page without changing cur; cur only moves forward once that
                // page returns items.
                getData(cur + 1);
            }
        });
    }

    //获取数据
    private void getData(int cur){
        // Example: a value of 2 requests pageIndex=2 with pageSize=50; the token comes from the
        // home screen's static field.
        String url = KjdsAPI.GETFOOTPRINT + "?token=" + KJDSHomeAct.userToken + "&pageIndex=" + Integer.toString(cur) + "&pageSize=50";

        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<FootPrintBean>() {
            @Override
            public void onFail() {
                loading(false);
                // This cur is the parameter, not the field, so a page-1 request ends the
                // pull-to-refresh and any other page ends the load-more state.
                if(cur == 1){
                    if(ptrFrameLayout != null){
                        ptrFrameLayout.refreshComplete();
                    }
                }else{
                    if(adapter != null){
                        adapter.notifyLoadMoreCompleted();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if(cur == 1){
                    if(ptrFrameLayout != null){
                        ptrFrameLayout.refreshComplete();
                    }
                }else{
                    if(adapter != null){
                        adapter.notifyLoadMoreCompleted();
                    }
                }
            }

            @Override
            public void onSuccess(FootPrintBean data) {
                // Responses that arrive after onDestroy cleared these fields are dropped.
                if(adapter == null || ptrFrameLayout == null){
                    return;
                }
                // A null body or null list reveals the empty view and ends the refresh or load-more state.
                if(data == null || data.getData() == null){
                    empty_view.setVisibility(View.VISIBLE);
                    if(cur == 1){
                        ptrFrameLayout.refreshComplete();
                    }else{
                        adapter.notifyLoadMoreCompleted();
                    }
                }else{
                    List<FootPrintBean.DataBean> list = data.getData();
                    if(cur == 1){
                        // Page 1 replaces the whole list, so select-all is cleared and the empty
                        // view shows only when no items came back.
                        cb_all_select.setChecked(false);
                        if(list == null || list.size() == 0){
                            empty_view.setVisibility(View.VISIBLE);
                            content_view.setVisibility(View.GONE);
                        }else{
                            empty_view.setVisibility(View.GONE);
                            content_view.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(list);
                        ptrFrameLayout.refreshComplete();
                    }else{
                        // Example: with cur at 2, page 3 returning 10 items moves cur to 3; an
                        // empty page leaves cur at 2, so the next load-more asks for page 3 again.
                        if(list != null && list.size() > 0){
                            KJDSFootPrintActivity.this.cur += 1;
                            cb_all_select.setChecked(false);
                        }
                        adapter.addData(list);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing these lets the null checks in the request callbacks ignore responses that
        // arrive after the screen is gone.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    public FixPtrFrameLayout getPtrFrameLayout(){
        return ptrFrameLayout;
    }

    //删除足迹
    private void delData(String ids){
        loading(true);
        // ids is one id or a comma-separated list; on success select-all is cleared and the list
        // reloads from page 1, while a failure or error only hides the loading indicator.
        HttpManager.post(mContext).url(KjdsAPI.DELFOOTPRINT).addParams("token",KJDSHomeAct.userToken).addParams("ids",ids).execDel(new HttpManager.ResponseCallbackWrapper<Object>() {
            @Override
            public void onSuccess(Object data) {
                loading(false);
                cb_all_select.setChecked(false);
                getData(KJDSFootPrintActivity.this.cur = 1);
            }

            @Override
            public void onFail() {
                loading(false);
            }

            @Override
            public void onError(int errorcode, String msg) {
                loading(false);
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back){
            onBackPressed();
        }else if(id == R.id.tv_right){
            // The button text acts as the mode flag: the edit string turns edit mode on and the
            // done text turns it off.
            if(tv_right.getText().toString().equals(getString(R.string.edit))){
                adapter.setEditType(true);
                rl_edit.setVisibility(View.VISIBLE);
                tv_right.setText("完成");
            }else if(tv_right.getText().equals("完成")){
                adapter.setEditType(false);
                rl_edit.setVisibility(View.GONE);
                tv_right.setText(R.string.edit);
            }
        }else if(id == R.id.rl_delete){
            // Example: checked ids 4 and 7 build "4,7," and the trailing comma is cut off to give
            // "4,7"; with nothing checked no request is sent.
            StringBuilder builder = new StringBuilder();
            for(FootPrintBean.DataBean bean : adapter.getList()){
                if(bean.isCheck()){
                    builder.append(bean.getId()).append(",");
                }
            }
            if(builder.length() > 0){
                String s = builder.toString().substring(0,builder.toString().length() - 1);
                delData(s);
            }
        }else if(id == R.id.cb_all_select){
            // The click has already toggled the box, so its new state is copied to every item, and
            // refreshCheckBox then works it out again from the items.
            if(cb_all_select.isChecked()){
                cb_all_select.setChecked(true);
                for(FootPrintBean.DataBean bean : adapter.getList()){
                    bean.setCheck(true);
                }
                adapter.notifyDataSetChanged();
                refreshCheckBox(adapter.getList());
            }else{
                cb_all_select.setChecked(false);
                for(FootPrintBean.DataBean bean : adapter.getList()){
                    bean.setCheck(false);
                }
                adapter.notifyDataSetChanged();
                refreshCheckBox(adapter.getList());
            }
        }else if(id == R.id.bt_go_to_home){
            startActivity(new Intent(this,KJDSHomeAct.class));
        }
    }

    private void refreshCheckBox(List<FootPrintBean.DataBean> list){
        int count = 0;
        for(FootPrintBean.DataBean bean:list){
            if(bean.isCheck()){
                count ++;
            }
        }

        // Select-all is ticked only when every item is checked; an empty list also ticks it, with
        // 0 of 0 checked.
        if(count == list.size()){
            cb_all_select.setChecked(true);
        }else{
            cb_all_select.setChecked(false);
        }
    }

}
