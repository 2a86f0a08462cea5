/*
 * Shows yearly user statistics in a pull-to-refresh list. getData fetches a
 * UserYearStatisticsResponse, tags each platform entry with its section, and hands the section
 * list to UserYearStatisticsAdapter. The adapter places an empty spacer row at position 0 and then
 * shows one row per list item. Tapping a section row expands it by splicing its platform entries
 * into that same list right after it, or collapses it by removing them. Tapping a platform row
 * with a nonzero count opens UserStatisticsDetailActivity for that section's year, month and
 * platform. Pulling is allowed only while the spacer is on screen, which the adapter tracks in its
 * isTop field.
 */
package com.norvavel.sxyx.activity.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;
import com.norvavel.sxyx.widget.SquareImageViewHorizontal;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserYearStatisticsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The refresh handler reads isTop from this adapter, so it must be created in init before any
     * pull can start.
     */
    private UserYearStatisticsAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;

    /**
     * The title travels as the "title" extra, and init copies it into tv_title.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, UserYearStatisticsActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);

        ((TextView) $(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        $(R.id.iv_back).setOnClickListener(this);

        ptrFrameLayout = $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = $(R.id.rv_statistics);

        // The header is set as the header view and also registered as a UI handler, so it receives
        // pull-progress events and animates as the user drags.
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");

        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh only while the top spacer item is visible
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The spinner is turned off and the pull state is ended in the getData callbacks,
                // not here.
                loading(true);
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        // View types 1 (section rows) and 2 (platform rows) get larger recycle caches, because
        // expanding and collapsing sections inserts and removes many rows of both types at once.
        RecyclerView.RecycledViewPool pool = rv_statistics.getRecycledViewPool();
        pool.setMaxRecycledViews(1, 12);
        pool.setMaxRecycledViews(2, 9);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserYearStatisticsAdapter();
        rv_statistics.setAdapter(adapter);

        // This first load runs without loading(true). Later loads go through onRefreshBegin.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * Every callback calls loading(false). onFail and onError end the pull state directly.
     * onSuccess ends it only after the list has been handed to the adapter.
     */
    private void getData() {
        HttpManager.getInstance().get(WebAPI.USERYEARSTATISTICS, new HttpManager.ResponseCallback<UserYearStatisticsResponse>() {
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
            public void onSuccess(UserYearStatisticsResponse result) {
                loading(false);
                try {
                    // Each platform entry remembers the section (date) it belongs to
                    for (UserYearStatisticsResponse.UserYearStatisticsInfo info : result.data) {
                        if (info.info != null && info.info.size() > 0) {
                            for (UserYearStatisticsResponse.UserStatisticsInfo statisticsInfo : info.info) {
                                statisticsInfo.belong_date = info.sectionInfo;
                            }
                        }
                    }
                    // The adapter keeps this exact list object, and the expand and collapse clicks
                    // insert into and remove from it in place.
                    adapter.setData(result.data);
                    ptrFrameLayout.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    /**
     * Shows one platform's user avatars in a horizontal row. The number of avatars is capped at
     * max_count, and a static "more" tile follows when the cap is reached.
     */
    static class StatisticsUserInfoAdapter extends RecyclerView.Adapter<VH> {

        private List list;
        /**
         * Starts at 4. It rises to 5 on screens wider than 1080 px, once for each time the adapter
         * is attached; each UserViewHolder attaches its own instance once.
         */
        private int max_count = 4;

        public void setData(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            DisplayMetrics dm = recyclerView.getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            if (screenWidth > 1080) {
                max_count++;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last slot of a capped list is the "more" tile. With max_count 4 and 4 or
            // more users, getItemCount is 5, and position 4 returns type 1.
            if (getItemCount() == max_count + 1 && position == max_count) {
                return 1;
            }
            return 0;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            SquareImageViewHorizontal ivIcon = new SquareImageViewHorizontal(parent.getContext());
            // -1 is MATCH_PARENT for both dimensions. The square view supplies the other side, and
            // the 16 px right margin separates the avatars.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -1);
            params.rightMargin = 16;
            ivIcon.setLayoutParams(params);
            if (viewType == 1) {
                ivIcon.setBackgroundResource(R.mipmap.statistics_more);
                return new MoreViewHolder(ivIcon);
            }
            return new ViewHolder(ivIcon);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                // The "more" tile has no data to bind. Its image is set once when the holder is
                // created.
                if (holder instanceof ViewHolder) {
                    holder.bindData(list.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            if (list == null) {
                return 0;
            } else {
                // Beyond max_count avatars, one extra "more" tile is shown
                return list.size() >= max_count ? max_count + 1 : list.size();
            }
        }

        private class ViewHolder extends VH {

            private ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {
                // Each list item must be a UserStatisticsUserInfo. A cast failure is caught and
                // printed by onBindViewHolder.
                UserYearStatisticsResponse.UserStatisticsUserInfo ui = (UserYearStatisticsResponse.UserStatisticsUserInfo) obj;
                ImageLoaderImpl.getInstance().displayCircle(ui.user_headPicture_url, ((ImageView) itemView));
            }
        }

        private class MoreViewHolder extends VH {

            private MoreViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {

            }
        }
    }

    /**
     * The flat list mixes UserYearStatisticsInfo sections with UserStatisticsInfo platform
     * entries. Adapter position equals list index plus 1, because of the spacer at position 0.
     */
    private class UserYearStatisticsAdapter extends RecyclerView.Adapter<VH> {

        private List list;
        /**
         * Set while the position-0 spacer holder is attached to the window, meaning the list is
         * scrolled to its top. PtrHandler.checkCanDoRefresh uses it to allow pulling.
         */
        private boolean isTop;
        /**
         * Maps a platform type to its icon resource. The keys are case-sensitive, so any type
         * other than "Android", "ios" or "PC" returns null.
         */
        private Map<String, Integer> map = new HashMap<>(3);
        /**
         * Maps the same platform keys to the display label placed in the detail screen's title.
         */
        private Map<String, String> platform_map = new HashMap<>(3);

        private UserYearStatisticsAdapter() {
            map.put("Android", R.mipmap.statistics_android);
            map.put("ios", R.mipmap.statistics_ios);
            map.put("PC", R.mipmap.statistics_pc);
            platform_map.put("Android", "安卓端");
            platform_map.put("ios", "苹果端");
            platform_map.put("PC", "电脑端");
        }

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
            // Position 0 is always the spacer. Every other position is typed by the class of the
            // list item at position - 1: sections give 1 and platform entries give 2.
            if (position == 0) {
                return 0;
            } else if (list.get(position - 1) instanceof UserYearStatisticsResponse.UserYearStatisticsInfo) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SpaceViewHolder(new Space(parent.getContext()));
            } else if (viewType == 1) {
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_month, parent, false));
            } else {
                return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            try {
                // Partial updates ("open"/"close" payloads) skip rebinding
                if (payloads == null || payloads.size() == 0) {
                    // With an empty payload list, super falls through to the two-argument
                    // onBindViewHolder below, so only full binds redraw rows.
                    super.onBindViewHolder(holder, position, payloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has no list item to bind.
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
            // One more than the list for the spacer. An empty list or no data still shows the
            // spacer.
            return list == null ? 1 : list.size() + 1;
        }

        private class SpaceViewHolder extends VH {
            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object obj) {

            }
        }

        private class SectionViewHolder extends VH implements View.OnClickListener {
            /**
             * These fields are initialised before the constructor body runs, so $ must be able to
             * resolve views once super(itemView) has set itemView.
             */
            ImageView iv_state = $(R.id.iv_state);
            TextView tv_month = $(R.id.tv_month);
            TextView tv_num = $(R.id.tv_num);

            SectionViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Converts the adapter position to this section's index in the list.
                    int position = getAdapterPosition() - 1;
                    UserYearStatisticsResponse.UserYearStatisticsInfo info = (UserYearStatisticsResponse.UserYearStatisticsInfo) list.get(position);
                    if (info.info != null && info.info.size() > 0) {
                        if (info.isOpen) {
                            // Collapsing removes list indices position+1 through position+size,
                            // walking backwards so earlier removals cannot shift indices not yet
                            // checked. Example: a section at index 2 with 3 entries removes
                            // indices 5, 4 and 3.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (i > position && i <= info.info.size() + position) {
                                    list.remove(i);
                                }
                            }
                            // Removed list indices start at position+1, which is adapter position
                            // position+2. That is why the range starts two past the list index.
                            notifyItemRangeRemoved(position + 2, info.info.size());
                            // The payload makes the payload-aware onBindViewHolder skip rebinding,
                            // so the remaining rows are only marked changed.
                            notifyItemRangeChanged(1, list.size(), "close");
                        } else {
                            // Expanding inserts the section's own entry objects right after it.
                            // Example: a section at index 0 with 3 entries fills list indices 1–3,
                            // which are adapter positions 2–4.
                            list.addAll(position + 1, info.info);
                            notifyItemRangeInserted(position + 2, info.info.size());
                            notifyItemRangeChanged(1, list.size(), "open");
                        }
                    }
                    // The flag and arrow flip even when the section has no entries. iv_down marks
                    // an open section.
                    info.isOpen = !info.isOpen;
                    iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object obj) {
                UserYearStatisticsResponse.UserYearStatisticsInfo info = (UserYearStatisticsResponse.UserYearStatisticsInfo) obj;
                tv_month.setText(info.sectionInfo.date);
                tv_num.setText(info.sectionInfo.count);
                iv_state.setBackgroundResource(info.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
            }
        }

        private class UserViewHolder extends VH implements View.OnClickListener {
            /**
             * Each holder owns its nested RecyclerView and adapter, set up once in the
             * constructor. bindData only swaps the avatar list.
             */
            ImageView iv_icon = $(R.id.iv_icon);
            TextView tv_num = $(R.id.tv_num);
            RecyclerView rv_user = $(R.id.rv_user);
            StatisticsUserInfoAdapter adapter = new StatisticsUserInfoAdapter();

            UserViewHolder(View itemView) {
                super(itemView);
                rv_user.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                rv_user.setAdapter(adapter);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    int position = getAdapterPosition();
                    // Adapter position minus 1 gives this entry's list index, matching the spacer
                    // offset.
                    UserYearStatisticsResponse.UserStatisticsInfo info = (UserYearStatisticsResponse.UserStatisticsInfo) list.get(position - 1);
                    // count is compared as the string "0", so entries with no new users do not
                    // open the detail screen.
                    if (!"0".equals(info.count)) {
                        HashMap<String, String> map = new HashMap<>();
                        // belong_date.time must be in yyyy-MM-dd form, or parse throws and the
                        // click is ignored once the exception is printed.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(info.belong_date.time);
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(date.getTime());
                        map.put("year", Integer.toString(c.get(Calendar.YEAR)));
                        // Calendar.MONTH is zero-based, so 1 is added: a month field of 03 gives
                        // MONTH 2, which is sent as "3".
                        map.put("month", Integer.toString(c.get(Calendar.MONTH) + 1));
                        map.put("platform", info.type);
                        // The title joins the parsed year, the platform label and a fixed suffix.
                        // A type missing from platform_map puts "null" into the title.
                        UserStatisticsDetailActivity.start(v.getContext(), c.get(Calendar.YEAR) + "年" + platform_map.get(info.type) + "新增注册用户", map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object obj) {
                UserYearStatisticsResponse.UserStatisticsInfo info = (UserYearStatisticsResponse.UserStatisticsInfo) obj;
                // For a type missing from map, unboxing the null resource id throws.
                // onBindViewHolder then catches it, leaving this row partly bound.
                iv_icon.setBackgroundResource(map.get(info.type));
                tv_num.setText(info.count);
                // The nested adapter calls notifyDataSetChanged itself, and its getItemCount
                // treats a null userMess as zero avatars.
                adapter.setData(info.userMess);
            }
        }
    }
}
