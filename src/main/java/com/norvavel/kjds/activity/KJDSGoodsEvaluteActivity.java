/*
 * Shows the reviews for one product, loaded 20 per page over HTTP and filtered by a row of
 * selectable category tags. The launcher passes the product id as the "gid" extra. initView wires
 * the views, builds the fixed tag list, the pull-to-refresh header and the load-more adapter, then
 * requests page 1. Tag clicks, pull-to-refresh and load-more all go through getData, which shares
 * cur, type and loadGeneration with its callbacks. A page-1 response replaces the adapter's rows,
 * while a later page appends them and advances cur only when it has rows.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.GoodsEaluteAdapter;
import com.norvavel.kjds.bean.EvaluteBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价详情
 */

public class KJDSGoodsEvaluteActivity extends BaseActivity implements View.OnClickListener {

    private TagFlowLayout tagFlowLayout;
    /**
     * Fixed filter entries from initEvaluteTypeData; they must exist before initTagView hands the
     * list to the tag adapter.
     */
    private List<EvaluteTypeBean> typeBeanList;
    private FixPtrFrameLayout  ptrFrameLayout;
    private RecyclerView recyclerview;
    private GoodsEaluteAdapter adapter;
    /**
     * Highest page index already merged into the adapter; load-more asks for cur + 1, and only a
     * non-empty later-page success increments it.
     */
    private int cur;
    private String gid;
    /**
     * Filter code sent as the type query parameter; "0" matches the first tag, which initTagView
     * preselects.
     */
    private String type = "0";
    /**
     * Raised by every page-1 request, so a load-more started before it can be recognised.
     */
    private int loadGeneration;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen; the id travels as the
     * "gid" extra read in initView.
     */
    public static void start(Context context, String gid) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gid", gid);
        intent.setClass(context, KJDSGoodsEvaluteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_goods_evalute;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        tagFlowLayout = $(R.id.id_flowlayout);
        TextView title = $(R.id.tv_title);
        ImageView back = $(R.id.iv_back);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerview = $(R.id.rv_orders);
        title.setText("评价");
        back.setOnClickListener(this);
        // Order matters: the tag list must be filled before initTagView builds its adapter, and
        // the adapter must exist before any getData callback touches it.
        initEvaluteTypeData();
        initTagView();
        initAdapter();
        gid = getIntent().getStringExtra("gid");
        // Without a gid the initial request is skipped.
        if(gid != null){
            cur = 1;
            getData(1,type);
        }
    }

    private void initTagView() {
        tagFlowLayout.setAdapter(new TagAdapter<EvaluteTypeBean>(typeBeanList) {
            @Override
            public View getView(FlowLayout parent, int position, EvaluteTypeBean t) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_goods_evalute_type,
                        tagFlowLayout, false);
                tv.setText(t.getTypeName());
                return tv;
            }
        });
        // Highlights position 0 ("全部", code "0") so the visible selection matches the initial type
        // value.
        tagFlowLayout.getAdapter().setSelectedList(0);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Switching filter restarts at page 1, which bumps loadGeneration so a load-more
                // still in flight for the old filter is discarded when it returns.
                type = typeBeanList.get(position).getTypeNumber();
                cur = 1;
                getData(cur,type);
                return true;
            }
        });
    }

    private void initAdapter() {
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("EXAMPLECO");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only while the adapter reports the list scrolled to its
                // top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                cur = 1;
                getData(cur,type);
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsEaluteAdapter(mContext,getSupportFragmentManager());
        adapter.setEmptyView(R.layout.layout_empty_evalute);
        recyclerview.setItemViewCacheSize(25);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // cur is left unchanged here; it advances in onSuccess only when rows arrive, so a
                // failed page is requested again on the next trigger.
                getData(cur + 1,type);
            }
        });
    }

    private void getData(int index,String type) {
        if (cur > 1) {
            loading(true);
        }
        if (index == 1) {
            // Example: a load-more starts with generation 3; the user taps a tag, raising it to 4;
            // when the load-more returns, 3 != 4 and its rows are dropped.
            loadGeneration++;
        }
        // Captured per request so the callback compares the value at send time with the field's
        // value at response time.
        final int generation = loadGeneration;
        // Page size is fixed at 20; gid "a1", index 2, type "1" gives
        // "?gid=a1&pageIndex=2&pageSize=20&type=1" after the endpoint.
        String url =KjdsAPI.GETEVALUTE + "?gid=" + gid +"&pageIndex=" + index + "&pageSize=20&type=" + type;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<EvaluteBean>() {
            @Override
            public void onError(int errorCode, String msg) {
                // Both error paths hide the loading indicator, then close whichever progress UI
                // this request opened: the refresh header for page 1, the load-more footer
                // otherwise.
                loading(false);
                ToastUtil.getInstance().show(msg);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(EvaluteBean beans) {
                loading(false);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    // A null response or null data becomes an empty list, so the adapter is still
                    // reset to an empty set.
                    adapter.setData(beans != null && beans.getData() != null ? beans.getData() : new ArrayList<>());
                } else {
                    // A later page that began before the newest page-1 request would append rows
                    // to a list already replaced, so it only ends the load-more state.
                    if (generation != loadGeneration) {
                        adapter.notifyLoadMoreCompleted();
                        return;
                    }
                    if (beans != null && beans.getData().size() > 0) {
                        adapter.addData(beans.getData());
                        cur++;
                    } else {
                        // An empty later page uses notifyLoadMoreCompleted(true), unlike the
                        // no-argument call on errors and stale responses, and cur stays the same.
                        adapter.notifyLoadMoreCompleted(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Pairs a tag label with the type code sent to the server; only initEvaluteTypeData creates
     * instances.
     */
    private class EvaluteTypeBean {
        private String typeName;
        private String typeNumber;

        public String getTypeName() {
            return typeName;
        }

        void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeNumber() {
            return typeNumber;
        }

        void setTypeNumber(String typeNumber) {
            this.typeNumber = typeNumber;
        }
    }

    /**
     * Builds the five tags in display order with codes 0, 1, 2, 4, 5. The position is not the
     * code, so onTagClick looks the code up through the list.
     */
    private void initEvaluteTypeData() {
        typeBeanList = new ArrayList<>();
        EvaluteTypeBean evaluteTypeBean1 = new EvaluteTypeBean();
        evaluteTypeBean1.setTypeName("全部");
        evaluteTypeBean1.setTypeNumber("0");

        EvaluteTypeBean evaluteTypeBean2 = new EvaluteTypeBean();
        evaluteTypeBean2.setTypeName("好评");
        evaluteTypeBean2.setTypeNumber("1");

        EvaluteTypeBean evaluteTypeBean3 = new EvaluteTypeBean();
        evaluteTypeBean3.setTypeName("有图");
        evaluteTypeBean3.setTypeNumber("2");

        EvaluteTypeBean evaluteTypeBean4 = new EvaluteTypeBean();
        evaluteTypeBean4.setTypeName("一般");
        evaluteTypeBean4.setTypeNumber("4");

        EvaluteTypeBean evaluteTypeBean5 = new EvaluteTypeBean();
        evaluteTypeBean5.setTypeName("差评");
        evaluteTypeBean5.setTypeNumber("5");

        typeBeanList.add(evaluteTypeBean1);
        typeBeanList.add(evaluteTypeBean2);
        typeBeanList.add(evaluteTypeBean3);
        typeBeanList.add(evaluteTypeBean4);
        typeBeanList.add(evaluteTypeBean5);
    }
}
