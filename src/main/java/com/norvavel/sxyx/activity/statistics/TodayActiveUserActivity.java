/*
 * Shows today's active users grouped by platform in a pull-to-refresh list, loaded from the
 * TODAYACTIVEUSERSTATISTICS endpoint through HttpManager. init builds the refresh header and the
 * list, then fetches once; each later pull fetches again, and every callback calls loading(false)
 * and ends the refresh. The adapter keeps a blank spacer at position 0 and shifts every data index
 * by one, and whether that spacer is attached decides if a pull may start. Rows whose type is
 * Android, ios or PC show an icon, a count and a horizontal strip of users; tapping one with a
 * nonzero count opens UserStatisticsDetailActivity filtered to today's date and that platform.
 * Rows of any other type show their type as a heading.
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
import com.norvavel.sxyx.bean.UserDayStatisticsResponse;
import com.norvavel.sxyx.bean.UserYearStatisticsResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayActiveUserActivity extends BaseActivity implements View.OnClickListener {

    private FixPtrFrameLayout ptrFrameLayout;
    private UserDayStatisticsAdapter adapter;

    /**
     * Launches the screen with no extras; everything it shows comes from the request made in init.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TodayActiveUserActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText("今日活跃用户");
        $(R.id.iv_back).setOnClickListener(this);

        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = (RecyclerView) $(R.id.rv_statistics);

        // The header animates the fixed string while pulling; it is registered both as the header
        // view and as a UI handler so that it receives pull progress.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACME");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // The frame asks checkCanDoRefresh before starting a pull, so a refresh is only offered
        // while the spacer row is on screen, and scrolling back up inside the list does not
        // trigger one.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // adapter is assigned further down in init; the frame only calls this on a user
                // pull, which comes after init returns, so it is set by then.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike the first load in init, a refresh enters the loading state before
                // requesting; each callback of getData leaves it again.
                loading(true);
                getData();
            }
        });

        // Row content never changes the RecyclerView's own size, so it can skip resizing itself
        // when the data changes.
        rv_statistics.setHasFixedSize(true);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserDayStatisticsAdapter();
        rv_statistics.setAdapter(adapter);

        // First load; until it succeeds the adapter's list is null and only the spacer row exists.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * Each call starts a fresh request and replaces the whole list on success; failure and error
     * both keep the old rows, end any pull in progress and show a toast.
     */
    private void getData() {
        HttpManager.getInstance().get(WebAPI.TODAYACTIVEUSERSTATISTICS,
                new HttpManager.ResponseCallback<UserDayStatisticsResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onSuccess(UserDayStatisticsResponse response) {
                        loading(false);
                        try {
                            adapter.setData(response.data);
                            // Placed inside the try after setData, so it runs only when setData
                            // returns normally.
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Adapter position p shows list index p - 1, because position 0 is always the spacer; list
     * entries are UserYearStatisticsResponse.UserStatisticsInfo, cast where they are used.
     */
    private class UserDayStatisticsAdapter extends RecyclerView.Adapter<VH> {

        private List list;
        // True while the leading spacer row is attached, i.e. the list is scrolled to the top
        private boolean isTop;

        /**
         * Platform type to icon resource; only the three keys put in the constructor are present.
         */
        private Map<String, Integer> map = new HashMap<>(3);
        /**
         * Platform type to the label inserted into the detail screen's title.
         */
        private Map<String, String> platform_map = new HashMap<>(3);

        private UserDayStatisticsAdapter() {
            map.put("Android", R.mipmap.statistics_android);
            map.put("ios", R.mipmap.statistics_ios);
            map.put("PC", R.mipmap.statistics_pc);

            platform_map.put("Android", "安卓端");
            platform_map.put("ios", "苹果端");
            platform_map.put("PC", "电脑端");
        }

        /**
         * Keeps the given list by reference and redraws every row; null is accepted and leaves
         * only the spacer.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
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
            if (position == 0) {
                return 0;
            } else if ("Android".equals(((UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1)).type)
                    || "ios".equals(((UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1)).type)
                    || "PC".equals(((UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1)).type)) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 builds an empty Space, type 2 a heading row, and any other value a platform
            // row.
            if (viewType == 0) {
                return new SpaceViewHolder(new Space(parent.getContext()));
            } else if (viewType == 2) {
                return new UserTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo_title, parent, false));
            } else {
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                if (payloads == null || payloads.size() == 0) {
                    super.onBindViewHolder(holder, position, payloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has nothing to bind; a bad cast or index is printed and
            // the row keeps its previous content.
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
            // A null list shows the spacer alone, so a pull can retry a failed first load.
            return list == null ? 1 : list.size() + 1;
        }

        /**
         * Empty row at position 0 whose attachment stands for the list being scrolled to the top.
         */
        private class SpaceViewHolder extends VH {

            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {

            }
        }

        /**
         * Platform row; each holder creates its own horizontal user adapter once and reuses it
         * across binds.
         */
        private class UserViewHolder extends VH implements View.OnClickListener {

            ImageView iv_icon;
            TextView tv_num;
            RecyclerView rv_user;
            UserYearStatisticsActivity.StatisticsUserInfoAdapter adapter;

            UserViewHolder(View itemView) {
                super(itemView);
                iv_icon = (ImageView) $(R.id.iv_icon);
                tv_num = (TextView) $(R.id.tv_num);
                rv_user = (RecyclerView) $(R.id.rv_user);

                adapter = new UserYearStatisticsActivity.StatisticsUserInfoAdapter();
                rv_user.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                rv_user.setAdapter(adapter);

                itemView.setOnClickListener(this);
            }

            @Override
            public void bindData(Object o) {
                UserYearStatisticsResponse.UserStatisticsInfo data = (UserYearStatisticsResponse.UserStatisticsInfo) o;
                // Only entries of type Android, ios or PC are routed to this holder, so map.get
                // finds an entry to unbox.
                iv_icon.setBackgroundResource(map.get(data.type));
                tv_num.setText(data.count);
                adapter.setData(data.userMess);
            }

            @Override
            public void onClick(View v) {
                // Reads the entry at tap time from the current list, using the holder's adapter
                // position minus the spacer; a count of "0" opens nothing.
                try {
                    UserYearStatisticsResponse.UserStatisticsInfo info = (UserYearStatisticsResponse.UserStatisticsInfo) list.get(getAdapterPosition() - 1);
                    if (!"0".equals(info.count)) {
                        HashMap<String, String> map = new HashMap<>();
                        Calendar c = Calendar.getInstance();
                        map.put("year", Integer.toString(c.get(Calendar.YEAR)));
                        // Calendar.MONTH is zero-based, so in March it returns 2 and the request
                        // carries "3".
                        map.put("month", Integer.toString(c.get(Calendar.MONTH) + 1));
                        map.put("day", Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
                        map.put("platform", info.type);
                        // The isActive flag and username set this request apart from the
                        // new-registration screen's, which sends only date and platform.
                        map.put("isActive", "1");
                        map.put("username", info.username);
                        UserStatisticsDetailActivity.start(v.getContext(), "今日" + platform_map.get(info.type) + "活跃用户", map);
                    }
                } catch (Exception e) {
                    // Any failure, such as a stale position after the list changed, is printed and
                    // the tap does nothing.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Heading row for entries whose type is not a platform key; it shows the raw type text.
         */
        private class UserTitleViewHolder extends VH {

            TextView tv_user_title;

            UserTitleViewHolder(View itemView) {
                super(itemView);
                tv_user_title = (TextView) $(R.id.tv_user_title);
            }

            @Override
            public void bindData(Object o) {
                UserYearStatisticsResponse.UserStatisticsInfo data = (UserYearStatisticsResponse.UserStatisticsInfo) o;
                tv_user_title.setText(data.type);
            }
        }
    }
}
