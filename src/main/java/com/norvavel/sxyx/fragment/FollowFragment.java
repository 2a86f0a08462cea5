/*
 * Shows a pull-to-refresh list of items the user follows, in the fragment_mydemand layout. A pull
 * calls getData(1), which posts to GETMYREQUIREMENT with a page size of 20. On success the
 * response list is handed to the adapter, and the pull state is completed in every outcome. The
 * adapter reports twenty rows whatever list it holds. Each row binds without data and shows its
 * adapter position as the name, with one fixed image URL for the head. The load-more listener does
 * nothing, and the first load happens only when the user pulls.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyFollowResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

public class FollowFragment extends BaseFragment {

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_follow;
    private FollowAdapter adapter;

    /**
     * Counts later pages that returned rows; it starts at 0 and is not sent with requests.
     */
    private int cur;

    public static FollowFragment newInstance() {
        FollowFragment followFragment = new FollowFragment();
        followFragment.setArguments(new Bundle());
        return followFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mydemand;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        rv_follow = $(R.id.rv_demand);


        StoreHouseHeader storeHouseHeader = new StoreHouseHeader(getContext());
        storeHouseHeader.setTextColor(Color.BLACK);
        storeHouseHeader.setPadding(0, 20, 0, 20);
        storeHouseHeader.initWithString("ACMECO");

        ptrFrameLayout.setHeaderView(storeHouseHeader);
        ptrFrameLayout.addPtrUIHandler(storeHouseHeader);

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The indicator shown here is hidden in all three response callbacks.
                loading(true);
                getData(1);
            }
        });

        rv_follow.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FollowAdapter();
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        rv_follow.setAdapter(adapter);
    }

    private void getData(final int page) {
        HttpManager.post().url(WebAPI.GETMYREQUIREMENT)
                .addParams("page", "" + page)
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<MyFollowResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        if (page == 1) {
                            // Only first-page failures have a pull state to end; later pages only
                            // show the toast.
                            ptrFrameLayout.refreshComplete();
                        }
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        if (page == 1) {
                            ptrFrameLayout.refreshComplete();
                        }
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onSuccess(MyFollowResponse response) {
                        loading(false);
                        if (page == 1) {
                            // The response list replaces the adapter's list, and
                            // notifyDataSetChanged redraws every row.
                            adapter.setData(response.data);
                            ptrFrameLayout.refreshComplete();
                        } else {
                            // A later page moves cur forward only when it has rows; an empty one
                            // still reaches addData, which marks the end of the data.
                            if (response.data != null && response.data.size() > 0) {
                                cur++;
                            }
                            adapter.addData(response.data);
                        }
                    }
                });
    }

    private class FollowAdapter extends BaseLoadMoreAdapter<VH> {

        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * An empty or null page sets the no-more state and returns before touching the held list.
         */
        private void addData(List list) {
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
                return;
            }
            int temp = this.list.size();
            this.list.addAll(list);
            notifyItemRangeInserted(temp + 2, list.size());
            notifyLoadMoreCompleted();
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myfollow, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // Every row binds with null, so bindData reads nothing from the list.
            holder.bindData(null);
        }

        @Override
        protected int getItemCountImpl() {
            return 20;
        }

        private class ViewHolder extends VH {
            ImageView iv_head = $(R.id.iv_head);
            TextView tv_name = $(R.id.tv_name), tv_state = $(R.id.tv_state);

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {
                // The name label shows the row's adapter position; for example the third row shows
                // "2".
                tv_name.setText("" + getAdapterPosition());

                ImageLoaderImpl.getInstance().display("http://img.example/ef7a02b69836dc8b6a732a54c4200dcb", iv_head);
            }
        }
    }
}
