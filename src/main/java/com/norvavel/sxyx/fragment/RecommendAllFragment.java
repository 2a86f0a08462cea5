/*
 * Shows the full demand list in a pull-to-refresh, paged RecyclerView backed by
 * RecommendAllAdapter. getData asks for pages of 50. Page 1 shows a loading indicator, replaces
 * the rows and ends the refresh, while later pages, asked for by the load-more listener, are
 * appended. cur tracks the last page that brought rows, and recommend_infos keeps the page 1 rows,
 * which onSelected checks so that it fetches only when no first page has arrived yet. onDestroy
 * clears the view fields, and the response callbacks check them for null before use.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.RecommendAllAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.RecommendAllResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

/**
 * 需求列表
 */
public class RecommendAllFragment extends BaseFragment {
    private FixPtrFrameLayout ptrFrameLayout;
    private RecommendAllAdapter adapter;
    /**
     * Rows from the last successful page 1 load. It stays null until then, which is what
     * onSelected checks.
     */
    private List<RecommendAllResponse.RecommendAllInfo> recommend_infos;
    private int cur = 1;

    public static RecommendAllFragment newInstance() {
        Bundle args = new Bundle();
        RecommendAllFragment fragment = new RecommendAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_demand_list;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView recyclerView = (RecyclerView) $(R.id.rv_demand);

        // Pull-to-refresh ignores horizontal drags, so sideways swipes do not start a refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        StoreHouseHeader headerView = new StoreHouseHeader(getContext());
        headerView.setTextColor(0xff000000);
        headerView.setBackgroundColor(0xffffffff);
        headerView.setPadding(0, 20, 0, 20);
        headerView.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets cur to 1 before requesting page 1, so a refresh restarts paging.
                getData(cur = 1);
            }
        });

        // Keeps up to 50 off-screen rows cached without rebinding, the same count as the page
        // size.
        recyclerView.setItemViewCacheSize(50);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setAutoMeasureEnabled(true);
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        adapter = new RecommendAllAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after cur; cur itself moves only when that page returns rows.
                getData(cur + 1);
            }
        });
        cur = 1;
        getData(cur);
    }

    @Override
    public void onSelected() {
        // Loads only when no page 1 result has been stored, for example after an earlier failure;
        // otherwise the current rows are kept.
        if (recommend_infos == null) {
            cur = 1;
            getData(cur);
        }
    }

    private void getData(final int index) {
        // Only the first page shows the loading indicator, and every callback hides it again.
        if (index == 1) {
            loading(true);
        }
        HttpManager.post().url(WebAPI.GETTOTALMESS).addParams("page", Integer.toString(index)).addParams("pageSize", "50")
                .execute(new HttpManager.ResponseCallback<RecommendAllResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // A failed page 1 ends the refresh and keeps any rows already shown, while
                        // a failed later page ends the load-more without changing cur.
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null) {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Handled the same way as onFail.
                        loading(false);
                        if (index == 1) {
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null) {
                                adapter.notifyLoadMoreCompleted();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(RecommendAllResponse response) {
                        loading(false);
                        if (index == 1) {
                            // A page 1 response without a result list leaves the previous rows and
                            // recommend_infos as they were, while an empty list replaces the rows.
                            if (response != null && response.data != null && response.data.result != null) {
                                recommend_infos = response.data.result;
                                if (adapter != null) {
                                    adapter.setData(recommend_infos);
                                }
                            }
                            if (ptrFrameLayout != null)
                                ptrFrameLayout.refreshComplete();
                        } else {
                            if (adapter != null) {
                                // A later page with rows moves cur forward and appends them, while
                                // an empty or missing result ends the load-more with true.
                                // Example: with cur at 1, page 2 returns 50 rows, cur becomes 2,
                                // and the next load-more asks for page 3.
                                if (response.data != null && response.data.result != null && response.data.result.size() > 0) {
                                    cur++;
                                    adapter.addData(response.data.result);
                                } else {
                                    adapter.notifyLoadMoreCompleted(true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Clearing these lets a response that arrives after destruction skip the view updates,
        // through the null checks in the callbacks.
        ptrFrameLayout = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Exposes the refresh layout; it returns null after onDestroy.
     */
    public FixPtrFrameLayout getPtrFrameLayout() {
        return ptrFrameLayout;
    }
}
