/*
 * Shows a dashboard of user counts fetched in one request, and opens a detail screen when one of
 * its rows is tapped. onViewCreated sets up the pull-to-refresh header and the row click
 * listeners, then starts a first fetch. getData sends the request; on success, show fills the text
 * views from a positional response list and enables the rows whose counts are positive. The
 * CANCLICK flags are cleared before each request and set from the response. They gate the two rows
 * that are never disabled. Every outcome of a request calls loading(false) and ends the refresh
 * animation.
 */
package com.norvavel.sxyx.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.statistics.PhoneStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.RecentMonthActiveUserActivity;
import com.norvavel.sxyx.activity.statistics.TodayActiveUserActivity;
import com.norvavel.sxyx.activity.statistics.UserDayStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.UserMonthStatisticsActivity;
import com.norvavel.sxyx.activity.statistics.UserYearStatisticsActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.bean.UserStatisticsAllResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.Calendar;
import java.util.List;

/**
 * Description 用户统计
 */
public class UserStatisticsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads from it.
     */
    public static UserStatisticsFragment newInstance() {
        UserStatisticsFragment fragment = new UserStatisticsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_statistics;
    }

    private FixPtrFrameLayout ptrFrameLayout;
    private LinearLayout layout_today;
    private LinearLayout layout_month;
    private LinearLayout layout_year;
    private LinearLayout layout_today_active;
    private LinearLayout layout_recent_active;
    private LinearLayout layout_register_area;
    private LinearLayout layout_active_model;

    /**
     * Set in show when the model list at response index 2 is non-empty; while it is false, onClick
     * ignores taps on the model row.
     */
    private boolean CANCLICK_PHONE;
    /**
     * Set in show when the region list at response index 3 is non-empty; while it is false,
     * onClick ignores taps on the region row.
     */
    private boolean CANCLICK_ADDRESS;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        // The header animates the string given to initWithString. It is also registered as a UI
        // handler below, so it receives pull and refresh events and not only a place in the
        // layout.
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        //更新加载头
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        //更新监听
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returns false while a refresh is running, so a second pull does not start
                // another request before the first one completes.
                return !ptrFrameLayout.isRefreshing();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only this pull path calls loading(true); the first fetch at the end of
                // onViewCreated does not. Each callback in getData still calls loading(false).
                loading(true);

                getData();
            }
        });

        layout_today = (LinearLayout) $(R.id.layout_today);
        layout_month = (LinearLayout) $(R.id.layout_month);
        layout_year = (LinearLayout) $(R.id.layout_year);
        layout_today_active = (LinearLayout) $(R.id.layout_today_active);
        layout_recent_active = (LinearLayout) $(R.id.layout_recent_active);
        layout_register_area = (LinearLayout) $(R.id.layout_register_area);
        layout_active_model = (LinearLayout) $(R.id.layout_active_model);

        layout_today.setOnClickListener(this);
        layout_month.setOnClickListener(this);
        layout_year.setOnClickListener(this);
        layout_today_active.setOnClickListener(this);
        layout_recent_active.setOnClickListener(this);
        layout_register_area.setOnClickListener(this);
        layout_active_model.setOnClickListener(this);

        // These five rows stay disabled until show sees a positive count for them. The region and
        // model rows are left enabled and are gated by the CANCLICK flags in onClick instead.
        layout_today.setEnabled(false);
        layout_month.setEnabled(false);
        layout_year.setEnabled(false);
        layout_today_active.setEnabled(false);
        layout_recent_active.setEnabled(false);

        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_today:
                UserDayStatisticsActivity.start(getContext());
                break;
            case R.id.layout_month:
                // Calendar.MONTH is zero-based, so 1 is added. Because evaluation is left to
                // right, the int addition happens before the string concatenation: in March
                // get(MONTH) is 2 and the title becomes "3月新增注册用户".
                String title_month =Calendar.getInstance().get(Calendar.MONTH) +1+"月新增注册用户";
                UserMonthStatisticsActivity.start(getContext(),title_month);
                break;
            case R.id.layout_year:
                // Takes the current year from the device calendar and appends the fixed suffix.
                String title_year =Calendar.getInstance().get(Calendar.YEAR)+"年新增注册用户";
                UserYearStatisticsActivity.start(getContext(),title_year);
                break;
            case R.id.layout_today_active:
                TodayActiveUserActivity.start(getContext());
                break;
            case R.id.layout_recent_active:
                RecentMonthActiveUserActivity.start(getContext());
                break;
            case R.id.layout_register_area:
                // The region screen opens only after a successful load that returned regional
                // entries; otherwise the tap does nothing.
                if (CANCLICK_ADDRESS){
                    PhoneStatisticsActivity.start(getActivity(),PhoneStatisticsActivity.TYPE_ADDRESS);
                }
                break;
            case R.id.layout_active_model:
                if (CANCLICK_PHONE){
                    PhoneStatisticsActivity.start(getActivity(),PhoneStatisticsActivity.TYPE_PHONE);
                }
                break;
            default:
                break;
        }
    }

    private void getData() {
        // Cleared before the request, so taps on the region and model rows do nothing until a
        // response fills them. They stay blocked if the request fails or the lists come back
        // empty.
        CANCLICK_PHONE = false;
        CANCLICK_ADDRESS = false;

        HttpManager.getInstance().get(WebAPI.ALLUSERSTATISTICS, new HttpManager.ResponseCallback<UserStatisticsAllResponse>() {
            @Override
            public void onFail() {
                // On fail or error refreshComplete() is called too, as in onSuccess.
                loading(false);
                ToastUtil.getInstance().showNetError();
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onError(String errorMsg) {
                loading(false);
                ToastUtil.getInstance().show(errorMsg);
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onSuccess(UserStatisticsAllResponse response) {
                loading(false);
                // response.data is passed as it arrives; show ignores a null or empty list.
                show(response.data);
                ptrFrameLayout.refreshComplete();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void show(List<UserStatisticsAllResponse.UserStatisticsAllInfo> list) {
        try {
            // On a null or empty list nothing is updated. The views keep their previous values and
            // both CANCLICK flags stay false, as getData left them.
            if (list != null && list.size() > 0) {
                TextView tv_total_count = (TextView)$(R.id.tv_total_count);
                TextView tv_today_count = (TextView)$(R.id.tv_today_count);
                TextView tv_month_count = (TextView)$(R.id.tv_month_count);
                TextView tv_year_count = (TextView)$(R.id.tv_year_count);
                TextView tv_today_active = (TextView)$(R.id.tv_today_active);
                TextView tv_recent = (TextView)$(R.id.tv_recent);
                TextView first_address_count = (TextView)$(R.id.first_address_count);
                TextView second_address_count = (TextView)$(R.id.second_address_count);
                TextView third_address_count = (TextView)$(R.id.third_address_count);
                TextView first_address = (TextView)$(R.id.first_address);
                TextView second_address = (TextView)$(R.id.second_address);
                TextView third_address = (TextView)$(R.id.third_address);

                TextView first_model_count = (TextView)$(R.id.first_model_count);
                TextView first_model = (TextView)$(R.id.first_model);
                TextView second_model_count = (TextView)$(R.id.second_model_count);
                TextView second_model = (TextView)$(R.id.second_model);
                TextView third_model_count = (TextView)$(R.id.third_model_count);
                TextView third_model = (TextView)$(R.id.third_model);

                //总用户、今日、本月、本年新增用户数
                UserStatisticsAllResponse.UserStatisticsAllInfo info_statistics = list.get(0);
                // The response list is positional: element 0 holds the new-user totals, 1 the
                // active-user counts, 2 the model list and 3 the region list. If fewer elements
                // arrive, list.get throws and the catch swallows it. Views filled before that
                // point show the new values, and later ones keep their old values.
                tv_total_count.setText(info_statistics.totalCountUser);
                tv_today_count.setText(info_statistics.presentDayIncreasedUser+"");
                tv_month_count.setText(info_statistics.presentMonthIncreasedUser + "");
                tv_year_count.setText(info_statistics.presentYEARIncreasedUser + "");
                // A row is tappable only when its count is above zero. For example,
                // presentDayIncreasedUser 0 disables the today row even if an earlier refresh had
                // enabled it.
                layout_today.setEnabled(info_statistics.presentDayIncreasedUser > 0);
                layout_month.setEnabled(info_statistics.presentMonthIncreasedUser > 0);
                layout_year.setEnabled(info_statistics.presentYEARIncreasedUser > 0);
                //今日、近30天活跃用户
                UserStatisticsAllResponse.UserStatisticsAllInfo info_active = list.get(1);
                tv_today_active.setText(info_active.presentDayActiveUser + "");
                tv_recent.setText(info_active.presentThirtyDayActiveUser + "");
                layout_today_active.setEnabled(info_active.presentDayActiveUser > 0);
                layout_recent_active.setEnabled(info_active.presentThirtyDayActiveUser > 0);
                //日用户注册机型
                UserStatisticsAllResponse.UserStatisticsAllInfo info_model = list.get(2);
                // Evaluated before the list is read, so a null model list throws at this statement
                // and the flag stays false.
                CANCLICK_PHONE = info_model.model.size() == 0 ? false:true;
                List<UserStatisticsAllResponse.UserStatisticsAllInfo.modelinfo> modelList = info_model.model;
                // Only the first three entries are shown and any further entries are ignored. With
                // fewer than three, the remaining slots keep their earlier text; a two-entry list
                // leaves the third model views unchanged.
                for (int i = 0; i < modelList.size(); i++) {
                    if (i==0){
                        first_model_count.setText(modelList.get(0).count+"");
                        first_model.setText(modelList.get(0).model);
                    }else if (i==1){
                        second_model_count.setText(modelList.get(1).count+"");
                        second_model.setText(modelList.get(1).model);
                    }else if (i==2){
                        third_model_count.setText(modelList.get(2).count+"");
                        third_model.setText(modelList.get(2).model);
                    }
                }

                //日注册用户区域
                UserStatisticsAllResponse.UserStatisticsAllInfo info_address = list.get(3);
                CANCLICK_ADDRESS = info_address.regional.size() == 0 ? false:true;
                List<UserStatisticsAllResponse.UserStatisticsAllInfo.area> regionalList = info_address.regional;
                // Same three-slot filling as the model list, using region names and counts.
                for (int i = 0; i < regionalList.size(); i++) {
                    if (i==0){
                        first_address_count.setText(regionalList.get(0).count+"");
                        first_address.setText(regionalList.get(0).region);
                    }else if (i==1){
                        second_address_count.setText(regionalList.get(1).count+"");
                        second_address.setText(regionalList.get(1).region);
                    }else if (i==2){
                        third_address_count.setText(regionalList.get(2).count+"");
                        third_address.setText(regionalList.get(2).region);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while filling is printed and dropped without a message to the user.
            // The screen may be left partly updated.
            e.printStackTrace();
        }
    }


}
