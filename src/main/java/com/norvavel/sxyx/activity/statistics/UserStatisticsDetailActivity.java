/*
 * Fetches and lists the users for one statistics query, using the parameter map and title handed
 * in through start. getData picks the active-user or the new-user endpoint depending on whether
 * the params contain an "isActive" value, and posts every parameter. It puts the returned users
 * into a list whose position 0 is a blank spacer row. Each user row shows a name and a circular
 * avatar, and tapping the avatar opens a full preview of that image. Pull-to-refresh is enabled
 * only while the spacer is attached, and each refresh re-sends the same query.
 */
package com.norvavel.sxyx.activity.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.UserStatisticsDetailResponse;
import com.norvavel.sxyx.bean.UserYearStatisticsResponse;
import com.norvavel.sxyx.fragment.ImagePreviewFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserStatisticsDetailActivity extends BaseActivity implements View.OnClickListener {

    private UserListAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;

    /**
     * The params map travels as a Serializable extra. getData reads it back on every call, so
     * every refresh sends identical parameters.
     */
    public static void start(Context context, String title, HashMap<String, String> params) {
        Intent intent = new Intent(context, UserStatisticsDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = $(R.id.rv_statistics);

        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("KESTREL");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // isTop is true only while the spacer row at position 0 is attached, which limits
                // pulls to the top of the list.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_statistics.setLayoutManager(layoutManager);
        adapter = new UserListAdapter();
        rv_statistics.setAdapter(adapter);

        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back)
            onBackPressed();
    }

    private void getData() {
        // start must have been given a params map, because getData dereferences it without a null
        // check.
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        String url;
        // Any non-null "isActive" value selects the active-user endpoint.
        // UserMonthStatisticsActivity never sets this key, so its taps go to the new-user
        // endpoint.
        if (params.get("isActive") != null)
            url = WebAPI.GETACTIVEUSERBYPLATFORM;
        else
            url = WebAPI.GETINCREASEUSERBYPLATFORM;

        HttpManager.Builder builder = HttpManager.post()
                .url(url)
                .addParams("platform", params.get("platform"));
        String key;
        // Every entry in the map, including "platform" and "isActive", is added as a request
        // parameter.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            key = entry.getKey();
            builder.addParams(key, entry.getValue());
        }
        builder.execute(new HttpManager.ResponseCallback<UserStatisticsDetailResponse>() {
            @Override
            public void onFail() {
                loading(false);
                ptrFrameLayout.refreshComplete();
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String error) {
                loading(false);
                ptrFrameLayout.refreshComplete();
                ToastUtil.getInstance().show(error);
            }

            @Override
            public void onSuccess(UserStatisticsDetailResponse result) {
                // The loading indicator is hidden before the try, so it goes away even if setData
                // throws. refreshComplete runs only after setData succeeds.
                loading(false);
                try {
                    // Each element of result.data is cast to UserStatisticsUserInfo in
                    // UserViewHolder.bindData.
                    adapter.setData(result.data);
                    ptrFrameLayout.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class UserListAdapter extends RecyclerView.Adapter<VH> {
        private List list;
        private boolean isTop;

        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // The spacer's attach and detach events are the only writers of isTop.
            if (holder instanceof SpaceViewHolder) {
                isTop = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(VH holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof SpaceViewHolder) {
                isTop = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the spacer; every other row is a user row.
            if (position == 0)
                return 0;
            return 1;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new SpaceViewHolder(new Space(parent.getContext()));
            return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Skips the spacer, and position - 1 maps the remaining rows onto list indices.
            if (position > 0) {
                try {
                    holder.bindData(list.get(position - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // The list size plus 1 for the spacer, or the spacer alone before any data has arrived.
            return list == null ? 1 : list.size() + 1;
        }

        private class UserViewHolder extends VH implements View.OnClickListener {

            ImageView iv_image = $(R.id.iv_image);
            TextView tv_name = $(R.id.tv_name);

            UserViewHolder(View itemView) {
                super(itemView);
                // Only the avatar is clickable, not the whole row.
                iv_image.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                // The URL is read from the view tag that bindData set, so a recycled holder
                // previews the user it currently shows.
                list.add((String) iv_image.getTag(R.id.image_key));
                // The preview gets a one-image list that starts at index 0.
                ImagePreviewFragment.newInstance(list, 0).show(getSupportFragmentManager(), "head");
            }

            @Override
            public void bindData(Object obj) {
                UserYearStatisticsResponse.UserStatisticsUserInfo statisticsUserInfo = (UserYearStatisticsResponse.UserStatisticsUserInfo) obj;
                tv_name.setText(statisticsUserInfo.user_name);
                // The tag is set before the image load so that onClick can find the URL without
                // keeping the bound object.
                iv_image.setTag(R.id.image_key, statisticsUserInfo.user_headPicture_url);
                ImageLoaderImpl.getInstance().displayCircle(statisticsUserInfo.user_headPicture_url, iv_image);
            }
        }

        private class SpaceViewHolder extends VH {

            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {

            }
        }
    }
}
