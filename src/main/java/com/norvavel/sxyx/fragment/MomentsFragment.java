/*
 * Shows a list in a RecyclerView inside a FixPtrFrameLayout with pull-to-refresh. Pulling down is
 * allowed only while the adapter reports isTop(). A pull turns on the loading state and posts page
 * 1, with a page size of 20, to WebAPI.GETMYREQUIREMENT. Each reply to that request calls
 * loading(false) and refreshComplete(), and a successful one hands its data to the inner
 * FollowAdapter. The adapter's row count is fixed at 20, and each row binds its own adapter
 * position and one image URL, so the rows shown do not depend on the fetched list.
 */
package com.norvavel.sxyx.fragment;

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

public class MomentsFragment extends BaseFragment {
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_follow;
    private FollowAdapter adapter;
    /**
     * Page counter. It changes only when a later page arrives with items, which increments it.
     */
    private int cur;

    /**
     * Builds the fragment with an empty argument Bundle; nothing is read back from it here.
     */
    public static MomentsFragment newInstance() {
        MomentsFragment fragment = new MomentsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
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
        // The StoreHouseHeader is set both as the header view and as a UI handler, so it receives
        // pull progress and animates the string it was initialised with, in black with 20px of top
        // and bottom padding.
        final StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(0xFF000000);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACMECO");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh can start only when the adapter reports that its list is at the top.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The loading state is shown before page 1 is requested, and each getData callback
                // clears it again.
                loading(true);
                getData(1);
            }
        });

        rv_follow.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FollowAdapter();
        // The load-more callback is empty, so reaching the end of the list sends no request.
        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        rv_follow.setAdapter(adapter);
    }

    /**
     * Posts one page request with index as the page number. The callbacks branch on index: page 1
     * replaces the adapter's list and finishes the pull-to-refresh, while any other page appends
     * to it.
     */
    private void getData(final int index) {
        HttpManager.post()
                .url(WebAPI.GETMYREQUIREMENT)
                .addParams("page", "" + index)
                .addParams("pageSize", "20")
                .execute(new HttpManager.ResponseCallback<MyFollowResponse>() {
                    @Override
                    public void onFail() {
                        // A network failure and a server error both clear the loading state and
                        // end the refresh before showing a toast: the generic network-error
                        // message here, and the server's msg in onError.
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        loading(false);
                        ptrFrameLayout.refreshComplete();
                        ToastUtil.getInstance().show(msg);
                    }

                    @Override
                    public void onSuccess(MyFollowResponse response) {
                        loading(false);
                        if (index == 1) {
                            adapter.setData(response.data);
                            ptrFrameLayout.refreshComplete();
                        } else if (response.data != null && response.data.size() > 0) {
                            cur++;
                            adapter.addData(response.data);
                        } else {
                            adapter.addData(response.data);
                        }
                    }
                });
    }

    private class FollowAdapter extends BaseLoadMoreAdapter<VH> {

        /**
         * The adapter's raw list. setData replaces it by reference and addData appends into it, so
         * addData needs setData to have supplied a non-null list first.
         */
        private List list;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }


        /**
         * Appends the items and reports them as inserted starting two positions past the old list
         * size. For example, with 20 items held and 5 new ones, the range starts at 22 with a
         * count of 5. A null or empty list adds nothing and calls notifyLoadMoreCompleted(true)
         * instead.
         */
        private void addData(List list) {
            if (list != null && list.size() != 0) {
                int position = this.list.size();
                this.list.addAll(list);
                notifyItemRangeInserted(position + 2, list.size());
                notifyLoadMoreCompleted();
            } else {
                notifyLoadMoreCompleted(true);
            }
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myfollow, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // Passes null because ViewHolder.bindData ignores its argument.
            holder.bindData(null);
        }

        @Override
        protected int getItemCountImpl() {
            // The row count is fixed at 20 whatever the list holds.
            return 20;
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            return 0;
        }

        private class ViewHolder extends VH {
            ImageView iv_head;
            TextView tv_name;
            TextView tv_state;

            ViewHolder(View itemView) {
                super(itemView);
                iv_head = $(R.id.iv_head);
                tv_name = $(R.id.tv_name);
                tv_state = $(R.id.tv_state);
            }

            @Override
            public void bindData(Object data) {
                // Shows the holder's current adapter position as the name text, then loads the
                // fixed image URL into the avatar through ImageLoaderImpl.
                tv_name.setText("" + getAdapterPosition());

                String url = "http://img.sample.example/ef7a02b69836dc8b6a732a54c4200dcb";
                ImageLoaderImpl.getInstance().display(url, iv_head);
            }
        }
    }
}
