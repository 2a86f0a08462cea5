/*
 * Shows the active users of the last 30 days as a list of date sections that expand in place into
 * platform rows. getData fetches the sections over a GET request. On success it copies each
 * section's sectionInfo into that section's children and hands the section list to
 * UserMonthStatisticsAdapter. Tapping a section splices its children into or out of that same
 * list. Tapping a platform row opens UserStatisticsDetailActivity with the row's date, platform
 * and username. A zero-content spacer row at position 0 sets the adapter's isTop flag as it
 * attaches or detaches, and the pull-to-refresh handler reads that flag before it reruns getData.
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
import com.norvavel.sxyx.bean.UserYearStatisticsResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentMonthActiveUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh container. The fail callback, the error callback and a completed bind in
     * onSuccess each call refreshComplete on it, so the header retracts.
     */
    private FixPtrFrameLayout ptrFrameLayout;
    private UserMonthStatisticsAdapter adapter;

    /**
     * Takes no extras because the request in getData sends no parameters.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, RecentMonthActiveUserActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        ((TextView) $(R.id.tv_title)).setText("最近30日活跃用户");
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = (RecyclerView) $(R.id.rv_statistics);

        // The header animates the given string while the user pulls and while a refresh is
        // running.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");

        ptrFrameLayout.setHeaderView(header);
        // The header is registered as a UI handler as well as the header view, so it receives the
        // pull and refresh state changes that drive its animation.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // adapter is assigned further down in init, before any pull can reach this point.
                // A pull starts only while the spacer row is attached.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                getData();
            }
        });

        // Recycled-view pool limits apply per view type. Up to 30 spare section holders (type 1)
        // and 9 platform-row holders (type 2) are kept, so sections collapsing and expanding again
        // can reuse holders. Types 0 and 3 keep the pool's default limit.
        rv_statistics.getRecycledViewPool().setMaxRecycledViews(1, 30);
        rv_statistics.getRecycledViewPool().setMaxRecycledViews(2, 9);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserMonthStatisticsAdapter();
        rv_statistics.setAdapter(adapter);

        // The first load runs on open through the same path a pull uses.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void getData() {
        loading(true);
        HttpManager.getInstance().get(WebAPI.RECENTMONTHACTIVEUSERSTATISTICS, new HttpManager.ResponseCallback<UserYearStatisticsResponse>() {
            @Override
            public void onFail() {
                // The list keeps whatever it showed before the failure; only the loading state and
                // the refresh header are reset.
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
            public void onSuccess(UserYearStatisticsResponse response) {
                loading(false);
                try {
                    // Every child gets a reference to its section's sectionInfo. A platform row
                    // tapped later then reads the section's time and date label from belong_date,
                    // without searching the list for its section.
                    for (UserYearStatisticsResponse.UserYearStatisticsInfo info : response.data) {
                        if (info.info != null && info.info.size() > 0) {
                            for (UserYearStatisticsResponse.UserStatisticsInfo child : info.info) {
                                child.belong_date = info.sectionInfo;
                            }
                        }
                    }
                    // response.data starts out holding only section objects. Children join this
                    // same list only when a section is expanded, and from here on the adapter
                    // mutates it.
                    adapter.setData(response.data);
                    ptrFrameLayout.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adapter over a flat list that mixes section and child objects. Adapter position is list
     * index + 1 because of the spacer row. For example, list index 2 is shown at position 3.
     */
    private class UserMonthStatisticsAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Raw list, because it holds both UserYearStatisticsInfo sections and UserStatisticsInfo
         * children.
         */
        private List list;
        /**
         * Maps a platform type to its icon resource. Keys must match the type string exactly, for
         * example lowercase "ios".
         */
        private Map<String, Integer> map = new HashMap<>(3);
        /**
         * Maps a platform type to the label placed in the detail screen's title.
         */
        private Map<String, String> platform_map = new HashMap<>(3);
        /**
         * True while the spacer row is attached to the window, which means the list is scrolled to
         * its top.
         */
        private boolean isTop;

        private UserMonthStatisticsAdapter() {
            map.put("Android", R.mipmap.statistics_android);
            map.put("ios", R.mipmap.statistics_ios);
            map.put("PC", R.mipmap.statistics_pc);
            platform_map.put("Android", "安卓端");
            platform_map.put("ios", "苹果端");
            platform_map.put("PC", "电脑端");
        }

        /**
         * Replaces the whole list and redraws every row. Each section's expanded state comes from
         * its own isOpen field, not from the adapter.
         */
        private void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            super.onViewAttachedToWindow(holder);
            // The spacer becomes attached once the list is scrolled back to the top.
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
            // position 0 is a spacer used to detect whether the list is scrolled to the top
            if (position == 0) {
                return 0;
            } else if (list.get(position - 1) instanceof UserYearStatisticsResponse.UserYearStatisticsInfo) {
                return 1;
            } else if ("Android".equals(((UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1)).type) ||
                    "ios".equals(((UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1)).type) ||
                    "PC".equals(((UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1)).type)) {
                // Children whose type is one of the three platforms get the icon-and-users row.
                return 2;
            } else {
                // A child whose type is none of the platforms is shown as a title row that
                // displays its type text.
                return 3;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // A bare Space with no content. Only its attach and detach events matter.
                return new SpaceViewHolder(new Space(parent.getContext()));
            } else if (viewType == 1) {
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_month, parent, false));
            } else if (viewType == 3) {
                return new UserTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo_title, parent, false));
            } else {
                // View type 2 falls through to this branch.
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                // A non-empty payload comes from the "open"/"close" range updates fired by section
                // clicks. This branch deliberately does nothing, so those rows are not rebound.
                // Full binds go through super, which calls the two-argument overload.
                if (payloads != null && payloads.size() != 0) {
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has nothing to bind. Every other position reads list
            // index position - 1.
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
            // Only the spacer until data arrives, so a pull can retry a failed first load.
            return list == null ? 1 : list.size() + 1;
        }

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

        private class UserViewHolder extends VH implements View.OnClickListener {
            private ImageView iv_icon;
            private TextView tv_num;
            private RecyclerView rv_user;
            /**
             * One StatisticsUserInfoAdapter per holder. It feeds the horizontal strip of users and
             * is refilled on every bind.
             */
            private UserYearStatisticsActivity.StatisticsUserInfoAdapter adapter;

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
            public void onClick(View v) {
                try {
                    // Converts the adapter position to a list index by subtracting one for the
                    // spacer.
                    UserYearStatisticsResponse.UserStatisticsInfo info = (UserYearStatisticsResponse.UserStatisticsInfo) list.get(getAdapterPosition() - 1);
                    // count is a string, so a row showing "0" opens nothing.
                    if (!"0".equals(info.count)) {
                        HashMap<String, String> params = new HashMap<>();
                        // belong_date.time must start with the yyyy-MM-dd pattern, or parse throws
                        // and the exception is caught below.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(info.belong_date.time);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(date.getTime());
                        params.put("year", Integer.toString(calendar.get(Calendar.YEAR)));
                        // Calendar.MONTH is zero-based. A parsed month of 03 gives MONTH 2, so 1
                        // is added to send "3".
                        params.put("month", Integer.toString(calendar.get(Calendar.MONTH) + 1));
                        params.put("day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
                        params.put("platform", info.type);
                        // This screen always sends "1".
                        params.put("isActive", "1");
                        params.put("username", info.username);
                        // The title is the section's date label, then the platform label from
                        // platform_map, then the Chinese text for active users.
                        UserStatisticsDetailActivity.start(v.getContext(), info.belong_date.date + (platform_map.get(info.type)) + "活跃用户", params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object o) {
                UserYearStatisticsResponse.UserStatisticsInfo data = (UserYearStatisticsResponse.UserStatisticsInfo) o;
                // View type 2 is only given to the three platform types, so map always holds this
                // key.
                iv_icon.setBackgroundResource(map.get(data.type));
                tv_num.setText(data.count);
                adapter.setData(data.userMess);
            }
        }

        private class SectionViewHolder extends VH implements View.OnClickListener {
            private ImageView iv_state;
            private TextView tv_month;
            private TextView tv_num;

            SectionViewHolder(View itemView) {
                super(itemView);
                iv_state = (ImageView) $(R.id.iv_state);
                tv_month = (TextView) $(R.id.tv_month);
                tv_num = (TextView) $(R.id.tv_num);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // List index of this section.
                    int pos = getAdapterPosition() - 1;
                    UserYearStatisticsResponse.UserYearStatisticsInfo info = (UserYearStatisticsResponse.UserYearStatisticsInfo) list.get(pos);
                    if (info.info != null && info.info.size() > 0) {
                        // Collapsing assumes the children sit directly after the section, which
                        // expanding guarantees while isOpen is true.
                        if (info.isOpen) {
                            // Walks backwards so each removal leaves the indices still to be
                            // checked unchanged. Indices pos+1 through pos+size are removed. For
                            // example, with pos 2 and 3 children, list indices 5, 4 and 3 are
                            // removed in that order.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (i > pos && i <= pos + info.info.size()) {
                                    list.remove(i);
                                }
                            }
                            // The removed children were at adapter positions pos+2 onward: list
                            // index pos+1 plus one for the spacer.
                            notifyItemRangeRemoved(pos + 2, info.info.size());
                            // This marks the remaining rows as changed with a payload. The payload
                            // overload of onBindViewHolder skips rebinding, so these rows keep
                            // their content.
                            notifyItemRangeChanged(1, list.size(), "close");
                        } else {
                            // Children are inserted at list index pos+1, which is adapter position
                            // pos+2, directly under the section.
                            list.addAll(pos + 1, info.info);
                            notifyItemRangeInserted(pos + 2, info.info.size());
                            notifyItemRangeChanged(1, list.size(), "open");
                        }
                    }
                    // The flag flips even for a section with no children, so its arrow still
                    // toggles.
                    info.isOpen = !info.isOpen;
                    // The icon is set here directly because the payload updates above do not
                    // rebind this holder. iv_down marks an open section and iv_up a closed one.
                    iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object o) {
                UserYearStatisticsResponse.UserYearStatisticsInfo data = (UserYearStatisticsResponse.UserYearStatisticsInfo) o;
                // Shows the section's date label and its total count.
                tv_month.setText(data.sectionInfo.date);
                tv_num.setText(data.sectionInfo.count);
                iv_state.setBackgroundResource(data.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
            }
        }

        private class SpaceViewHolder extends VH {
            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object o) {
            }
        }
    }
}
