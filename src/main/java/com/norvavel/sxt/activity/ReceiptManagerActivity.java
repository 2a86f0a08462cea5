/*
 * Searchable, paginated list of receipt orders. initView wires the views and the inner
 * simpleAdapter, and sets up pull-to-refresh that works only with the app bar fully expanded and
 * the list at its top. It also sets up load-more and a search box that filters on the IME search
 * action and resets when cleared, then loads page 1. getData URL-encodes the term and requests
 * pages of 20. Page 1 replaces the rows, later pages append and advance cur. Add or update events
 * reload page 1, and tapping a row opens the order detail.
 */
package com.norvavel.sxt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseLoadMoreAdapter;
import com.norvavel.baselibrary.base.VH;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.widget.FixPtrFrameLayout;
import com.norvavel.sxt.R;
import com.norvavel.sxt.bean.ReceiptListBean;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.SxtAPI;
import com.norvavel.sxyx.util.EventCenter;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * _______description:回执单管理
 */
public class ReceiptManagerActivity extends BaseActivity implements View.OnClickListener {

    private FixPtrFrameLayout ptrFrameLayout;
    private simpleAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Highest page loaded so far; it drops to 1 on every refresh, search, clear or event, and
     * rises only when a later page returns rows.
     */
    private int cur = 1;
    /**
     * The search term last applied, not the live text in the box; refresh, load-more and events
     * all reuse it.
     */
    private String search = "";
    private EditText et_search;
    private ImageView iv_add, ivBack;
    private TextView tvTitle;
    private AppBarLayout mAppbar;

    public static void start(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, which
        // Android otherwise refuses.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ReceiptManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return com.norvavel.sxyx.R.layout.activity_receipt_order_manager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        ivBack = $(R.id.iv_back);
        tvTitle = $(R.id.tv_title);
        iv_add = $(com.norvavel.kdb.R.id.iv_add);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        recyclerView = $(R.id.rv_order_list);
        et_search = $(com.norvavel.kdb.R.id.et_search);
        mAppbar = $(com.norvavel.sxyx.R.id.mAppbar);
        tvTitle.setText(R.string.order_management);

        iv_add.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        adapter = new simpleAdapter();
        adapter.setEmptyView(R.layout.item_empty_view);
        recyclerView.setItemViewCacheSize(20);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        // A drag that starts out mostly horizontal is not taken as a pull-to-refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        //刷新头
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the adapter reports the list at its top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getData(cur = 1, search);
            }
        });
        // Offset 0 means the app bar is fully expanded. Refresh is enabled only then, so pulling
        // down first expands a collapsed bar instead of refreshing.
        mAppbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> ptrFrameLayout.setEnabled(offset == 0));
        //底部加载更多
        adapter.setOnLoadMoreListener(() -> getData(cur + 1, search));

        // The listener returns true for every action id, so all editor actions are consumed. Only
        // the search action trims the text, stores it as the term and reloads page 1.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = et_search.getText().toString().trim();
                cur = 1;
                getData(cur, search);
            }
            return true;
        });
        //搜索框监听，当搜索框被清空时，获取数据
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box drops the filter and reloads from page 1.
                if (s.length() == 0) {
                    search = "";
                    getData(cur = 1, search);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The first load uses page 1 and an empty term.
        getData(cur, search);
    }

    private void getData(int index, String search) {
        String encodedSearch;
        try {
            // Encoding keeps spaces and symbols from breaking the query; for example, "a b&c"
            // becomes "a+b%26c". UTF-8 is required on every Java platform, so the raw fallback is
            // not expected to run.
            encodedSearch = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedSearch = search;
        }
        // Unlike the receipt screens, the token comes first and pages hold 20 rows.
        String url = SxtAPI.GETRECEIPTORDERLIST + "?token=" + UserInfoCache.getInstance().getUserInfo().token +
                "&" + "page=" + index + "&pageSize=20&search=" + encodedSearch;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallbackWrapper<List<ReceiptListBean>>() {
            @Override
            public void onError(int code, String message) {
                // Page 1 ends the pull indicator and any other page ends the load-more footer; the
                // null checks guard each widget before use.
                if (index == 1) {
                    if (ptrFrameLayout != null)
                        ptrFrameLayout.refreshComplete();
                } else {
                    if (adapter != null)
                        adapter.notifyLoadMoreCompleted();
                }
                ToastUtil.getInstance().show(message);
            }

            @Override
            public void onFail() {
                loading(false);
                if (index == 1) {
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    if (adapter != null)
                        adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(List<ReceiptListBean> data) {
                // Page 1 replaces the rows even if null or empty. A later non-empty page is
                // appended and counted in cur. An empty later page calls
                // notifyLoadMoreCompleted(true) and leaves cur unchanged.
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                    adapter.setData(data);
                } else if (data != null && data.size() > 0) {
                    adapter.addData(data);
                    cur++;
                } else adapter.notifyLoadMoreCompleted(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.norvavel.kdb.R.id.iv_add) {//add
            AddOrderActivity.start(this);
        } else if (id == R.id.iv_back) {//返回
            onBackPressed();
        }
    }

    /**
     * mList stays null until the first setData, and the item count treats null as zero rows.
     */
    private class simpleAdapter extends BaseLoadMoreAdapter<VH> {
        private List<ReceiptListBean> mList;
        private Context context;

        /**
         * The adapter keeps the caller's list object rather than copying it, so addData later
         * appends into that same list.
         */
        public void setData(List<ReceiptListBean> list) {
            mList = list;
            notifyDataSetChanged();
        }

        public void addData(List<ReceiptListBean> list) {
            // An empty batch calls notifyLoadMoreCompleted(true) and inserts nothing; getData
            // already filters empty pages, so only other callers reach this branch.
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
                return;
            }
            // Appending relies on setData having stored a non-null list first, since mList.size()
            // is read before addAll.
            int len = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(len + 1, list.size());
            notifyLoadMoreCompleted();
        }

        @Override
        protected int getItemCountImpl() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            // The parent's Context is kept so that row clicks in ViewHolder can start the detail
            // screen.
            context = parent.getContext();
            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(com.norvavel.sxyx.R.layout.item_receipt_order, parent, false);
            return new ViewHolder(view);
        }

        @Override
        protected void onBindViewHolderImpl(VH impl, int position) {
            // An exception during binding is printed and swallowed, so one bad row cannot stop the
            // list from drawing.
            try {
                impl.bindData(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            // Every row uses the same item_receipt_order layout, so a single view type is
            // reported.
            return 0;
        }

        class ViewHolder extends VH {
            private TextView order_id;
            private TextView contract_number;
            private TextView create_time;

            public ViewHolder(View itemView) {
                super(itemView);
                order_id = itemView.findViewById(com.norvavel.kdb.R.id.order_id);
                contract_number = itemView.findViewById(com.norvavel.sxyx.R.id.contract_number);
                create_time = itemView.findViewById(com.norvavel.sxyx.R.id.create_time);
            }

            @Override
            public void bindData(Object data) {
                ReceiptListBean bean = (ReceiptListBean) data;
                order_id.setText(bean.getComplete_code());
                contract_number.setText(bean.getContract());
                create_time.setText(bean.getCreate_time());
                // The click listener is replaced on each bind, so a recycled row always opens the
                // order it currently shows.
                itemView.setOnClickListener(v ->
                        ReceiptOrderDetailAct.start(context, bean.getId()));
            }
        }
    }

    @Override
    protected boolean needEventBus() {
        return super.needEventBus();
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        // Event type 40 (added) and 41 (edited) reload from page 1 with the current search term.
        if (event.type == EventCenter.EVENT_ADD_RECEIPT_ORDER || event.type == EventCenter.EVENT_UPDATE_RECEIPT_ORDER) {
            // Reloading from page 1 replaces the list, so the added or edited order appears
            // without duplicating rows already loaded.
            cur = 1;
            getData(cur, search);
        }
    }
}
