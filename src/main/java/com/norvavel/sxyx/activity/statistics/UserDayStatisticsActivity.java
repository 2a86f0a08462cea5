/*
 * Shows today's newly registered users grouped by platform in a pull-to-refresh list fed by the
 * USERDAYSTATISTICS endpoint through HttpManager. init sets up the refresh header and the list,
 * then fetches once; each later pull fetches again, and all three callbacks call loading(false)
 * and refreshComplete. The adapter keeps a blank spacer at position 0, shifting every data index
 * by one, and the spacer's attachment decides whether a pull may begin. Every data row is a
 * platform row with an icon, a count and a horizontal user strip; tapping one with a nonzero count
 * opens UserStatisticsDetailActivity for today's date and that platform.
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

public class UserDayStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private FixPtrFrameLayout ptrFrameLayout;
    private UserDayStatisticsAdapter adapter;

    /**
     * Takes no extras; all content comes from the request started in init.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserDayStatisticsActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        ((TextView) $(R.id.tv_title)).setText("今日新增注册用户");
        $(R.id.iv_back).setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        RecyclerView rv_statistics = (RecyclerView) $(R.id.rv_statistics);

        // The header animates the fixed string and is registered both as the header view and as a
        // UI handler so that it follows pull progress.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("ACME");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // A pull is only accepted while the spacer row is attached, so scrolling back up through
        // the list does not start a refresh.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // adapter is assigned later in init, but the frame consults this only on a user
                // pull, after init has returned.
                return adapter.isTop;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull enters the loading state before requesting; the initial load in init does
                // not.
                loading(true);
                getData();
            }
        });

        rv_statistics.setHasFixedSize(true);
        rv_statistics.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserDayStatisticsAdapter();
        rv_statistics.setAdapter(adapter);

        // Until this succeeds the list is null and only the spacer row exists.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * On success the list is replaced wholesale; on failure or error the old rows stay, any pull
     * is ended and a toast shows the network or server message.
     */
    private void getData() {
        HttpManager.getInstance().get(WebAPI.USERDAYSTATISTICS,
                new HttpManager.ResponseCallback<UserDayStatisticsResponse>() {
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
                    public void onSuccess(UserDayStatisticsResponse response) {
                        loading(false);
                        try {
                            adapter.setData(response.data);
                            // Inside the try after setData, so it runs only when setData returns
                            // normally.
                            ptrFrameLayout.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Position p shows list entry p - 1; entries are
     * UserYearStatisticsResponse.UserStatisticsInfo, cast where used.
     */
    private class UserDayStatisticsAdapter extends RecyclerView.Adapter<VH> {

        private List list;
        // True while the leading spacer row is attached, i.e. the list is scrolled to the top
        private boolean isTop;

        /**
         * Platform type to icon; only the three constructor keys are present.
         */
        private Map<String, Integer> map = new HashMap<>(3);
        /**
         * Platform type to the label placed in the detail screen's title.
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
         * Keeps the given list by reference and redraws all rows; null leaves just the spacer.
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
            } else {
                return 1;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 0 ? new SpaceViewHolder(new Space(parent.getContext())) :
                    new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_statistics_userinfo, parent, false));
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
            // The spacer at position 0 binds nothing; bind exceptions are printed and the row
            // keeps its old content.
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
            // The +1 accounts for the spacer row. A null list gives the spacer row alone, so
            // refresh stays possible before data arrives.
            return list == null ? 1 : list.size() + 1;
        }

        private class SpaceViewHolder extends VH {

            SpaceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object data) {

            }
        }

        /**
         * Each row builds its horizontal user adapter once and reuses it on every bind.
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
                // A type outside the three keys gets null from map, and unboxing it throws; the
                // catch in onBindViewHolder prints this and the row is left unbound.
                iv_icon.setBackgroundResource(map.get(data.type));
                tv_num.setText(data.count);
                adapter.setData(data.userMess);
            }

            @Override
            public void onClick(View v) {
                try {
                    UserYearStatisticsResponse.UserStatisticsInfo info = (UserYearStatisticsResponse.UserStatisticsInfo) list.get(getAdapterPosition() - 1);
                    if (!"0".equals(info.count)) {
                        HashMap<String, String> map = new HashMap<>();
                        Calendar c = Calendar.getInstance();
                        map.put("year", Integer.toString(c.get(Calendar.YEAR)));
                        // Calendar.MONTH counts from 0, so December yields 11 and is sent as "12".
                        map.put("month", Integer.toString(c.get(Calendar.MONTH) + 1));
                        map.put("day", Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
                        // Only date and platform are sent, with no active flag or username.
                        map.put("platform", info.type);
                        // The title is the fixed prefix, the platform label and the fixed suffix;
                        // an unknown type puts "null" in the middle.
                        UserStatisticsDetailActivity.start(v.getContext(), "今日" + platform_map.get(info.type) + "新增注册用户", map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
