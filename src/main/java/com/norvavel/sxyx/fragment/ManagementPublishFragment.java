/*
 * Shows a paged, pull-to-refresh list of published items filtered by the status code given at
 * creation. onViewCreated builds the adapter and the refresh header, then loads page 1. A
 * pull-down reloads page 1, and reaching the list end asks getData for the page after cur. getData
 * posts the status, the page number and a fixed page size of 20. A page-1 answer replaces the list
 * and sets up the empty view, while a later page is appended and moves cur forward only when it
 * returns rows. An event from EventCenter reloads page 1 when the status is 1.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.PublishActivity;
import com.norvavel.sxyx.adapter.ManagePublishAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.bean.ManagePublishResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

@SuppressWarnings("all")
public class ManagementPublishFragment extends BaseFragment {

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_demand;
    private ManagePublishAdapter adapter;
    /**
     * Status code read from the arguments; it is sent as the "status" request parameter and handed
     * to the adapter, which may render differently per status.
     */
    private int type;
    /**
     * Last page that loaded with rows. Load-more asks for cur + 1, and cur only advances when that
     * page returns data. Example: with cur 3, page 4 returning rows makes cur 4, while an empty
     * page 4 leaves cur at 3 and marks the list as finished.
     */
    private int cur;

    public ManagementPublishFragment() {
    }

    /**
     * Stores type in the argument bundle so onViewCreated can read it back, including after the
     * system recreates the fragment.
     */
    public static ManagementPublishFragment newInstance(int type) {
        ManagementPublishFragment fragment = new ManagementPublishFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returning true opts this fragment into event delivery, which onEvent depends on.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mydemand;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getInt("type");

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        rv_demand = $(R.id.rv_demand);
        rv_demand.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ManagePublishAdapter(type);
        adapter.setFragment(this);
        adapter.setEmptyView(R.layout.layout_empty_my_demand);
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Always requests the page right after the last one that returned rows.
                getData(cur + 1);
            }
        });

        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xFF000000);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("HARBORLINE");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only while the adapter reports the list scrolled to
                // its top, so a downward drag mid-list still scrolls.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // cur is reset before the request, so the next load-more continues from page 2 of
                // the refreshed list.
                getData(cur = 1);
            }
        });

        cur = 1;
        getData(cur);
    }

    private void getData(final int index) {
        HttpManager.post().url(WebAPI.GETALLPUBLISH)
                .addParams("status", type + "")
                .addParams("page", index + "")
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<ManagePublishResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        // On a page-1 failure the list is cleared and the adapter re-attached; a
                        // failed load-more keeps what was shown.
                        if (index == 1) {
                            adapter.setData(null);
                            rv_demand.setAdapter(adapter);
                            ptrFrameLayout.refreshComplete();
                        } else {
                            // Passing false tells the adapter that more pages may still exist, so
                            // load-more can be tried again.
                            adapter.notifyLoadMoreCompleted(false);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Server errors take the same path as network failures; the message is not
                        // shown.
                        onFail();
                    }

                    @Override
                    public void onSuccess(ManagePublishResponse response) {
                        loading(false);
                        if (index == 1) {
                            adapter.setData(response.data);
                            rv_demand.setAdapter(adapter);
                            ptrFrameLayout.refreshComplete();

                            // The empty view's tip, button text, style and click target are set
                            // again after every page-1 success.
                            View emptyView = adapter.getEmptyView();
                            TextView tv_tip = emptyView.findViewById(R.id.tv_tip);
                            Button btn_action = emptyView.findViewById(R.id.btn_action);
                            tv_tip.setText(R.string.management_publish_empty);
                            btn_action.setText(R.string.management_publish_now);
                            btn_action.setBackgroundResource(R.drawable.shape_corner_f84c44_kj);
                            btn_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublishActivity.start(getContext());
                                }
                            });
                        } else if (response.data != null && response.data.size() > 0) {
                            // Advancing cur only here keeps the page counter in step with the
                            // pages the adapter actually holds.
                            ++cur;
                            adapter.addData(response.data);
                            adapter.notifyLoadMoreCompleted(false);
                        } else {
                            // Passing true signals that there are no more pages, for an empty or
                            // null page.
                            adapter.notifyLoadMoreCompleted(true);
                        }
                    }
                });
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);
        switch (event.type) {
            case EventCenter.EVENT_CLOSE_SERVICE:
                // Only the list for status 1 reloads on the close-service event; other statuses
                // ignore it.
                if (type == 1) {
                    cur = 1;
                    getData(cur);
                }
                break;
        }
    }
}
