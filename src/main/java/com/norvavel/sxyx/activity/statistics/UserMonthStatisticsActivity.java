/*
 * Shows a list of user-registration sections fetched from WebAPI.USERMONTHSTATISTICS, where each
 * section row shows a date label and a count, and tapping it expands or collapses its per-platform
 * entries. The adapter keeps one flat list that holds both section objects and the platform
 * entries spliced in after them, with a blank spacer row always at adapter position 0, so adapter
 * position = list index + 1. Each platform entry carries a horizontal list of users. Tapping an
 * entry whose count is not "0" opens UserStatisticsDetailActivity with year, month, day and
 * platform parameters. Pull-to-refresh is allowed only while the spacer row is attached, and every
 * refresh runs getData again.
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

public class UserMonthStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private UserMonthStatisticsAdapter adapter;
    private FixPtrFrameLayout ptrFrameLayout;

    /**
     * The title passed here is read back from the "title" extra in init and shown in the title
     * bar.
     */
    public static void start(Context context, String titile) {
        Intent intent = new Intent(context, UserMonthStatisticsActivity.class);
        intent.putExtra("title", titile);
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
        // checkCanDoRefresh reads the adapter's isTop, which is true only while the spacer row at
        // position 0 is on screen, so a pull starts a refresh only when the list is scrolled to
        // the top; each getData callback calls refreshComplete to end it.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        // Pool sizes are keyed by the view types from getItemViewType: 1 for section rows and 2
        // for platform entry rows. A larger pool keeps more holders for reuse when an expand or
        // collapse inserts or removes many rows at once.
        rv_statistics.getRecycledViewPool().setMaxRecycledViews(1, 30);
        rv_statistics.getRecycledViewPool().setMaxRecycledViews(2, 9);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserMonthStatisticsAdapter();
        rv_statistics.setAdapter(adapter);

        // The first load runs without a pull, and calling refreshComplete when no refresh is
        // running is harmless to the flow here.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back)
            onBackPressed();
    }

    private void getData() {
        HttpManager.getInstance().get(WebAPI.USERMONTHSTATISTICS, new HttpManager.ResponseCallback<UserYearStatisticsResponse>() {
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
            public void onSuccess(UserYearStatisticsResponse result) {
                loading(false);
                try {
                    // each platform entry remembers the day section it belongs to
                    for (UserYearStatisticsResponse.UserYearStatisticsInfo yearStatisticsInfo : result.data) {
                        if (yearStatisticsInfo.info != null && yearStatisticsInfo.info.size() > 0) {
                            for (UserYearStatisticsResponse.UserStatisticsInfo statisticsInfo : yearStatisticsInfo.info) {
                                // UserViewHolder.onClick reads belong_date.time and
                                // belong_date.date. Once an entry is spliced into the flat list,
                                // this back-reference is its only link to its section.
                                statisticsInfo.belong_date = yearStatisticsInfo.sectionInfo;
                            }
                        }
                    }
                    // result.data becomes the adapter's list itself, so later expand and collapse
                    // steps insert into and remove from this same list object.
                    adapter.setData(result.data);
                    ptrFrameLayout.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class UserMonthStatisticsAdapter extends RecyclerView.Adapter<VH> {
        /**
         * Raw list that mixes UserYearStatisticsInfo sections with UserStatisticsInfo entries;
         * getItemViewType tells the two apart by class.
         */
        private List list;
        /**
         * Maps a platform type string to its icon, and platform_map maps it to the label used in
         * the detail title. The keys are matched case-sensitively as "Android", "ios" and "PC".
         */
        private Map<String, Integer> map = new HashMap<>(3);
        private Map<String, String> platform_map = new HashMap<>(3);
        /**
         * Set and cleared only by the spacer holder's attach and detach callbacks below.
         */
        private boolean isTop;

        {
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
            if (position == 0)
                return 0;
            else {
                Object object = list.get(position - 1);
                if (object instanceof UserYearStatisticsResponse.UserYearStatisticsInfo)
                    return 1;
                return 2;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new SpaceViewHolder(new Space(parent.getContext()));
            else if (viewType == 1) {
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_statistics_month, parent, false));
            }
            return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            // partial updates keep the current binding
            try {
                // Only an empty payload list reaches super, which delegates to the two-argument
                // onBindViewHolder below. The "open"/"close" payloads sent by
                // SectionViewHolder.onClick therefore rebind nothing.
                if (payloads == null || payloads.size() == 0)
                    super.onBindViewHolder(holder, position, payloads);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position 0 is the spacer and has no list item.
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
            // A null or empty list still gives one row, the spacer, so refresh can still be
            // enabled.
            return list == null ? 1 : list.size() + 1;
        }

        private class SectionViewHolder extends VH implements View.OnClickListener {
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
                    // Converts the adapter position back to a list index by removing the spacer
                    // offset.
                    int position = getAdapterPosition() - 1;
                    UserYearStatisticsResponse.UserYearStatisticsInfo object = (UserYearStatisticsResponse.UserYearStatisticsInfo) list.get(position);
                    // expanding inserts the section's entries right after it, collapsing removes them
                    if (object.info != null && object.info.size() > 0) {
                        if (object.isOpen) {
                            // Walks backwards so that removals do not shift the indices still to
                            // be checked. For example, a section at index 2 with 3 entries removes
                            // indices 5, 4 and 3, which are adapter positions 4 to 6, hence
                            // position + 2 as the start of the notified range.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (i > position && i <= position + object.info.size()) {
                                    list.remove(i);
                                }
                            }
                            notifyItemRangeRemoved(position + 2, object.info.size());
                            notifyItemRangeChanged(1, list.size(), "close");
                        } else {
                            // Entries go directly after the section. Their first adapter position
                            // is the index position + 1 plus the spacer offset, which gives
                            // position + 2.
                            list.addAll(position + 1, object.info);
                            notifyItemRangeInserted(position + 2, object.info.size());
                            // The change notice carries a payload, so the payload overload of
                            // onBindViewHolder skips rebinding the shifted rows.
                            notifyItemRangeChanged(1, list.size(), "open");
                        }
                    }
                    // The flag flips even when the section has no entries, so the arrow icon still
                    // toggles on every tap.
                    object.isOpen = !object.isOpen;
                    // Updates the icon directly because the payload-based change notice does not
                    // rebind this row.
                    iv_state.setBackgroundResource(object.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object obj) {
                UserYearStatisticsResponse.UserYearStatisticsInfo object = (UserYearStatisticsResponse.UserYearStatisticsInfo) obj;
                // The section's date label and count come from sectionInfo; count is set as a
                // string.
                tv_month.setText(object.sectionInfo.date);
                tv_num.setText(object.sectionInfo.count);
                iv_state.setBackgroundResource(object.isOpen ? R.mipmap.iv_down : R.mipmap.iv_up);
            }
        }

        private class UserViewHolder extends VH implements View.OnClickListener {

            ImageView iv_icon = $(R.id.iv_icon);
            TextView tv_num = $(R.id.tv_num);
            RecyclerView rv_user = $(R.id.rv_user);
            /**
             * Each entry row has its own nested adapter from UserYearStatisticsActivity, fed with
             * info.userMess in bindData and laid out horizontally.
             */
            UserYearStatisticsActivity.StatisticsUserInfoAdapter adapter = new UserYearStatisticsActivity.StatisticsUserInfoAdapter();

            UserViewHolder(View itemView) {
                super(itemView);
                rv_user.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                rv_user.setAdapter(adapter);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    UserYearStatisticsResponse.UserStatisticsInfo userStatisticsInfo = (UserYearStatisticsResponse.UserStatisticsInfo) list.get(getAdapterPosition() - 1);
                    // The count is compared as a string. An entry with count "0" opens nothing.
                    if (!"0".equals(userStatisticsInfo.count)) {
                        Map<String, String> map = new HashMap<>();
                        // belong_date.time must be in yyyy-MM-dd form. A parse failure throws, and
                        // the catch below swallows it, so no screen opens.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = format.parse(userStatisticsInfo.belong_date.time);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(date.getTime());
                        map.put("year", Integer.toString(calendar.get(Calendar.YEAR)));
                        // Calendar.MONTH counts from 0, so + 1 gives the calendar month number 1
                        // to 12.
                        map.put("month", Integer.toString(calendar.get(Calendar.MONTH) + 1));
                        map.put("day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
                        map.put("platform", userStatisticsInfo.type);
                        // The title joins the section's date label, the platform label and a fixed
                        // suffix. The params map is a HashMap, so the cast holds, and start stores
                        // it as a Serializable extra.
                        UserStatisticsDetailActivity.start(v.getContext(), userStatisticsInfo.belong_date.date + platform_map.get(userStatisticsInfo.type) + "新增注册用户", (HashMap<String, String>) map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object obj) {
                UserYearStatisticsResponse.UserStatisticsInfo info = (UserYearStatisticsResponse.UserStatisticsInfo) obj;
                // A type that is not in map gives null here, and the unboxing throw is caught by
                // onBindViewHolder's catch.
                iv_icon.setBackgroundResource(map.get(info.type));
                tv_num.setText(info.count);
                adapter.setData(info.userMess);
            }
        }

        /**
         * Binds nothing. The holder exists so that its attach and detach events drive isTop.
         */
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
