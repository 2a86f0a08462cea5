/*
 * Runs a keyword search screen: started with a filter it searches at once, otherwise it fetches
 * hot and history terms and shows them as tappable tags. Each search posts the keyword, the page
 * number and a page size of 20. The callback replaces the list for page 1 and appends for later
 * pages, and the field cur tracks the last page that arrived. The result list puts a header with
 * the total at position 0 and one row per result after it. Each row uses a one-image or a
 * three-image layout, chosen by picture count. Clearing the search box hides the results and shows
 * the tag panel again.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.HomeSearchResponse;
import com.norvavel.sxyx.bean.HotHistoryResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.AspectRatioImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class HomeSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_search;
    private View layout_empty;
    private RecyclerView rv_search;
    private HomeSearchAdapter adapter;
    /**
     * Last page loaded. Load-more asks for cur + 1, and cur only moves forward when a later page
     * returns results.
     */
    private int cur = 1;
    /**
     * Indexed directly by an item's publishType, so 1 to 4 pick a label and 0 maps to
     * R.string.empty; any value outside 0..4 throws ArrayIndexOutOfBoundsException while binding.
     */
    private final int[] typeLabels = {R.string.empty, R.string.buy_goods, R.string.provide_goods, R.string.provide_service, R.string.need_service};
    private TagFlowLayout flow_hot;
    private TagFlowLayout flow_history;
    private LinearLayout ll_search;
    /**
     * Set only by a successful hot/history fetch; the tag click handlers read their terms from it
     * by position.
     */
    private HotHistoryResponse hotHistoryResponse;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * The filter extra may be null, and init then shows the hot and history tags instead of
     * searching.
     */
    public static void start(Context context, String filter) {
        Intent intent = new Intent(context, HomeSearchActivity.class);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        et_search = $(R.id.et_search);
        layout_empty = $(R.id.layout_empty);
        rv_search = $(R.id.rv_search);
        flow_hot = $(R.id.flow_hot);
        flow_history = $(R.id.flow_history);
        ll_search = $(R.id.ll_search);

        $(R.id.tv_cancle).setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_search.setLayoutManager(manager);
        adapter = new HomeSearchAdapter();
        rv_search.setAdapter(adapter);
        // Paging uses whatever is in the search box at that moment, trimmed, and does nothing
        // while the box is empty.
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isEmpty(et_search.getText())) {
                    search(et_search.getText().toString().trim(), cur + 1);
                }
            }
        });
        // Any editor action starts a fresh page-1 search with the trimmed text. Returning true
        // consumes the action even when the box is empty and nothing is sent.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!isEmpty(v.getText())) {
                    loading(true);
                    search(v.getText().toString().trim(), 1);
                }
                return true;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box returns the screen to the tag panel and drops the adapter data,
                // so the item count falls to 0.
                if (isEmpty(s)) {
                    ll_search.setVisibility(View.VISIBLE);
                    layout_empty.setVisibility(View.GONE);
                    rv_search.setVisibility(View.GONE);
                    adapter.setData(null);
                }
            }
        });
        // Setting the text here fires afterTextChanged, but the text is not empty, so the views
        // are not reset.
        String filter = getIntent().getStringExtra("filter");
        if (!isEmpty(filter)) {
            et_search.setText(filter);
            search(filter, 1);
        } else {
            //展示热门和历史搜索
            getHotHistoryData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    /**
     * The cur parameter shadows the field: it is the page being requested, while the field records
     * the last page that arrived. Each call switches from the tag panel to the result list before
     * the request returns.
     */
    private void search(String filter, final int cur) {
        loading(true);
        ll_search.setVisibility(View.GONE);
        rv_search.setVisibility(View.VISIBLE);
        HttpManager.post().url(WebAPI.HOMESERACH).addParams("selectMess", filter).addParams("page", Integer.toString(cur)).addParams("pageSize", "20").execute(
                new HttpManager.ResponseCallback<HomeSearchResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(HomeSearchResponse homeSearchResponse) {
                        loading(false);
                        // A first page resets the page counter. It either shows the empty layout
                        // or gives the whole data object, total included, to the adapter.
                        if (cur == 1) {
                            HomeSearchActivity.this.cur = 1;
                            if (homeSearchResponse.data == null || homeSearchResponse.data.result == null || homeSearchResponse.data.result.size() == 0) {
                                //empty
                                layout_empty.setVisibility(View.VISIBLE);
                            } else {
                                layout_empty.setVisibility(View.GONE);
                                adapter.setData(homeSearchResponse.data);
                            }
                        } else {
                            // On later pages an empty result ends loading through
                            // notifyLoadMoreCompleted(true). A non-empty one advances cur and
                            // appends; for example, with cur at 2, page 3 arrives and cur becomes
                            // 3.
                            if (homeSearchResponse.data == null || homeSearchResponse.data.result == null || homeSearchResponse.data.result.size() == 0) {
                                //empty
                                adapter.notifyLoadMoreCompleted(true);
                            } else {
                                HomeSearchActivity.this.cur++;
                                adapter.addData(homeSearchResponse.data.result);
                                adapter.notifyLoadMoreCompleted(false);
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_home_search;
    }

    /**
     * Row 0 is a header with the total, and result i sits at position i + 1. For 5 results the
     * count is 6, and position 3 binds result index 2.
     */
    private class HomeSearchAdapter extends BaseLoadMoreAdapter<VH> {
        private HomeSearchResponse.HomeSearchData searchData;

        void setData(HomeSearchResponse.HomeSearchData data) {
            searchData = data;
            notifyDataSetChanged();
        }

        /**
         * Appends to the result list held by the data given to setData, so it needs an earlier
         * page-1 setData with a non-null result list.
         */
        void addData(List<HomeSearchResponse.HomeSearchInfo> list) {
            int size = searchData.result.size();
            searchData.result.addAll(list);
            notifyItemRangeInserted(size + 2, list.size());
            notifyLoadMoreCompleted(false);
        }

        /**
         * Position 0 is header type 0. A result with null pictures or fewer than 3 gets type 1
         * (single image), and 3 or more get type 2 (image grid). For example, 2 pictures give type
         * 1, which shows only the first thumbnail. An index error is caught and logged, leaving
         * images null so the row falls back to type 1.
         */
        @Override
        protected int getItemViewTypeImpl(int position) {
            if (position == 0)
                return 0;
            List<HomeSearchResponse.ImageInfo> images = null;
            try {
                images = searchData.result.get(position - 1).pictures;
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Single image
            if (images == null || images.size() < 3)
                return 1;

            return 2;
        }

        /**
         * Returns 0 when no data or no result list is set, so no header row appears either.
         */
        @Override
        protected int getItemCountImpl() {
            return searchData == null || searchData.result == null ? 0 : searchData.result.size() + 1;
        }

        /**
         * The header is built in code as a centered TextView 60dp high, converted to pixels with
         * the device's display metrics.
         */
        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                TextView tv = new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getResources().getDisplayMetrics()));
                tv.setLayoutParams(params);
                return new MessageViewHolder(tv);
            }
            if (viewType == 1)
                return new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_search_single, parent, false));

            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_search_multi, parent, false));
        }

        /**
         * Any binding exception, such as a bad cast or index, is caught and logged so a single row
         * cannot stop the list from binding.
         */
        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            try {
                if (position == 0)
                    holder.bindData(searchData.total);
                else
                    holder.bindData(searchData.result.get(position - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * {@link #getItemViewTypeImpl(int)} 返回值为0时，使用MessageViewHolder，显示查询结果的总页码
         */
        private class MessageViewHolder extends VH {
            MessageViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                ((TextView) itemView).setText(getString(R.string.total_find, data));
            }
        }

        /**
         * {@link #getItemViewTypeImpl(int)} 返回值为1时，使用SingleViewHolder
         */
        private class SingleViewHolder extends VH implements View.OnClickListener {
            TextView tv_title = $(R.id.tv_title);
            TextView tv_description = $(R.id.tv_description);
            TextView tv_shop = $(R.id.tv_shop);
            TextView tv_info = $(R.id.tv_info);
            ImageView iv_image = $(R.id.iv_image);
            TextView tv_type = $(R.id.tv_type);

            SingleViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * The item comes from the tag set in bindData. publishType 1 to 4 opens the matching
             * detail screen with the item id, and any other value does nothing.
             */
            @Override
            public void onClick(View v) {
                HomeSearchResponse.HomeSearchInfo item = (HomeSearchResponse.HomeSearchInfo) v.getTag();
                if (item.publishType == 1) {
                    DemandDetailActivity.start(itemView.getContext(), item.id);
                } else if (item.publishType == 2) {
                    SupplyDetailActivity.start(itemView.getContext(), item.id);
                } else if (item.publishType == 3) {
                    ServiceDetailActivity.start(itemView.getContext(), item.id);
                } else if (item.publishType == 4) {
                    ServiceDemandDetailActivity.start(itemView.getContext(), item.id);
                }
            }

            @Override
            public void bindData(Object data) {
                // Stored as the row's tag so onClick can find the item.
                HomeSearchResponse.HomeSearchInfo item = (HomeSearchResponse.HomeSearchInfo) data;
                itemView.setTag(item);
                tv_title.setText(item.title);
                tv_description.setText(item.remark);
                tv_shop.setText(item.user_name);
                // View count and time fill the view_hot format, followed by a space and the expire
                // text.
                tv_info.setText(itemView.getContext().getString(R.string.view_hot, item.count, item.time) + " " + itemView.getContext().getString(R.string.expire));
                tv_type.setText(typeLabels[item.publishType]);
                List<HomeSearchResponse.ImageInfo> list = item.pictures;
                // A missing picture list or an empty first thumbnail URL hides the image;
                // otherwise only the first picture's thumbnail is loaded.
                if (list == null || list.size() == 0) {
                    iv_image.setVisibility(View.GONE);
                    return;
                }
                String url = list.get(0).ThumbnailPic;
                if (isEmpty(url)) {
                    iv_image.setVisibility(View.GONE);
                } else {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(url, iv_image);
                }
            }
        }

        /**
         * {@link #getItemViewTypeImpl(int)} 返回值不为0和1时，使用ViewHolder
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            TextView tv_title = $(R.id.tv_title);
            TextView tv_shop = $(R.id.tv_shop);
            TextView tv_info = $(R.id.tv_info);
            TextView tv_type = $(R.id.tv_type);
            RecyclerView rv_image = $(R.id.rv_image);
            ImageAdapter adapter;

            /**
             * A 3-column grid with 15 by 15 spacing. Nested scrolling is off so the inner list
             * doesn't take scroll gestures from the outer result list.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 3);
                rv_image.setLayoutManager(manager);
                rv_image.addItemDecoration(new SpacingDecoration(15, 15));
                adapter = new ImageAdapter();
                rv_image.setAdapter(adapter);
                rv_image.setNestedScrollingEnabled(false);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Same publishType routing as the single-image row, read from the tag set in
                // bindData.
                HomeSearchResponse.HomeSearchInfo item = (HomeSearchResponse.HomeSearchInfo) v.getTag();
                if (item.publishType == 1) {
                    DemandDetailActivity.start(itemView.getContext(), item.id);
                } else if (item.publishType == 2) {
                    SupplyDetailActivity.start(itemView.getContext(), item.id);
                } else if (item.publishType == 3) {
                    ServiceDetailActivity.start(itemView.getContext(), item.id);
                } else if (item.publishType == 4) {
                    ServiceDemandDetailActivity.start(itemView.getContext(), item.id);
                }
            }

            @Override
            public void bindData(Object data) {
                HomeSearchResponse.HomeSearchInfo item = (HomeSearchResponse.HomeSearchInfo) data;
                itemView.setTag(item);
                tv_title.setText(item.title);
                tv_shop.setText(item.user_name);
                tv_info.setText(itemView.getContext().getString(R.string.view_hot, item.count, item.time) + " " + itemView.getContext().getString(R.string.expire));
                tv_type.setText(typeLabels[item.publishType]);
                // Rebinding hands this row's picture list to its own image adapter, which redraws
                // all cells.
                adapter.setData(item.pictures);
            }
        }

        /**
         * Shows at most the first three pictures of one result, and sends taps on them on to the
         * row.
         */
        private class ImageAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
            List<HomeSearchResponse.ImageInfo> list;

            void setData(List<HomeSearchResponse.ImageInfo> images) {
                list = images;
                notifyDataSetChanged();
            }

            /**
             * Width fills the grid cell and height is given as 0 in the layout params, with width
             * ratio 3 and height ratio 2 set on the view.
             */
            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                AspectRatioImageView iv = new AspectRatioImageView(parent.getContext());
                iv.setWidthRatio(3);
                iv.setHeightRatio(2);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                iv.setLayoutParams(lp);
                iv.setOnClickListener(this);
                return new ViewHolder(iv);
            }

            @Override
            public void onBindViewHolder(VH vh, int position) {
                vh.bindData(list.get(position));
            }

            /**
             * Caps the cell count at 3: 5 pictures give 3 cells, 2 give 2, and a null list gives
             * 0.
             */
            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size() > 3 ? 3 : list.size();
            }

            /**
             * Passes the tap up two levels, from the image through the inner RecyclerView to its
             * parent, so tapping a picture can act like tapping the row.
             */
            @Override
            public void onClick(View v) {
                ((View) v.getParent().getParent()).performClick();
            }

            private class ViewHolder extends VH {
                ImageView iv_image;

                ViewHolder(View itemView) {
                    super(itemView);
                    iv_image = (ImageView) itemView;
                }

                @Override
                public void bindData(Object data) {
                    HomeSearchResponse.ImageInfo info = (HomeSearchResponse.ImageInfo) data;
                    ImageLoaderImpl.getInstance().display(info.ThumbnailPic, iv_image);
                }
            }
        }
    }
    /**
     * Requests up to 10 terms. On success a non-null response is stored and both tag panels are
     * built, and a failure or error shows a toast.
     */
    public void getHotHistoryData() {
        HttpManager.post().url(WebAPI.HOMEHISTORYSERACH)
                .addParams("pageSize", "10")
                .execute(new HttpManager.ResponseCallback<HotHistoryResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                    }

                    @Override
                    public void onSuccess(HotHistoryResponse response) {
                        loading(false);
                        if (response != null) {
                            hotHistoryResponse = response;
                            //展示热门搜索和历史搜索
                            initFlowAdapter();
                        }
                    }
                });
    }
    /**
     * Needs hotHistoryResponse with non-null data, list and listHistory. Both panels inflate the
     * same tag layout and show each entry's classify_name.
     */
    private void initFlowAdapter() {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        //热门搜索
        flow_hot.setAdapter(new TagAdapter<HotHistoryResponse.HotListInfo>(hotHistoryResponse.data.list) {
            @Override
            public View getView(FlowLayout parent, int position, HotHistoryResponse.HotListInfo s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_history_tv, flow_hot, false);
                tv.setText(s.classify_name);
                return tv;
            }
        });
        //历史搜索
        flow_history.setAdapter(new TagAdapter<HotHistoryResponse.HotListInfo>(hotHistoryResponse.data.listHistory) {
            @Override
            public View getView(FlowLayout parent, int position, HotHistoryResponse.HotListInfo s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_history_tv, flow_hot, false);
                tv.setText(s.classify_name);
                return tv;
            }
        });

        // Tapping a tag puts its term in the box and runs a page-1 search. Returning true marks
        // the click as handled.
        flow_hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                et_search.setText(hotHistoryResponse.data.list.get(position).classify_name);
                search(hotHistoryResponse.data.list.get(position).classify_name,1);
                return true;
            }
        });
        flow_history.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                et_search.setText(hotHistoryResponse.data.listHistory.get(position).classify_name);
                search(hotHistoryResponse.data.listHistory.get(position).classify_name,1);
                return true;
            }
        });
    }
}
