package com.norvavel.sxyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.fragment.HomeFragment;
import com.norvavel.sxyx.fragment.MessageFragment;
import com.norvavel.sxyx.fragment.MineFragment_V2;
import com.norvavel.sxyx.fragment.RecommendFragment_V1;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's home: the tabs home feed, 优选, messages and mine. Extras: select (tab index),
 * news (a headline was published) and isPay (a payment was made).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] TABS = {R.id.tab_home, R.id.tab_recommend, R.id.tab_message, R.id.tab_mine};
    public int unread_rongcloud_msg;
    public int unread_system_msg;
    private final BaseFragment[] fragments = new BaseFragment[TABS.length];
    private int current = -1;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        fragments[0] = new HomeFragment();
        fragments[1] = RecommendFragment_V1.newInstance();
        fragments[2] = MessageFragment.newInstance();
        fragments[3] = MineFragment_V2.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            transaction.add(R.id.fl_content, fragments[i]).hide(fragments[i]);
            $(TABS[i]).setOnClickListener(this);
        }
        transaction.commitNow();
        select(0);
        handle(getIntent());
        getUnreadCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent.getBooleanExtra("news", false)) {
            select(0);
            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_PUBLISH_NEWS));
            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_HOME_REFRESH));
        } else if (intent.getBooleanExtra("isPay", false)) {
            select(0);
        } else if (intent.hasExtra("select")) {
            select(intent.getIntExtra("select", 0));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                select(i);
            }
        }
    }

    /** Shows one tab's page and hides the one shown before, so both hear of it. */
    private void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        transaction.show(fragments[index]).commitNowAllowingStateLoss();
        for (int i = 0; i < TABS.length; i++) {
            $(TABS[i]).setSelected(i == index);
        }
        current = index;
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        if (eventCenter.type == EventCenter.EVENT_SELECT_HOME) {
            select(0);
        } else if (eventCenter.type == EventCenter.UPDATE_UNREAD_MESSAGE_COUNT) {
            getUnreadCount();
        } else if (eventCenter.type == EventCenter.EVENT_LOGIN) {
            getUnreadCount();
            EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_REFRESH_HEAD));
        }
    }

    /** Keeps the unread counts and tells the messages tab which list to show. */
    private void getUnreadCount() {
        if (!AppApplication.isLogin()) {
            return;
        }
        HttpManager.post().url(WebAPI.GETNOTREADMESSCOUNT)
                .addParams("token", UserInfoCache.getInstance().getUserInfo().token)
                .exec(new HttpManager.ResponseCallbackWrapper<UnreadCount>() {
                    @Override
                    public void onSuccess(UnreadCount count) {
                        unread_rongcloud_msg = count.unread_rongcloud_msg;
                        unread_system_msg = count.unread_system_msg;
                        EventBus.getDefault().post(EventCenter.create(EventCenter.SYSTEM_RC_MESSAGE, unread_rongcloud_msg > 0 ? 0 : 1));
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_UNREAD_COUNT, unread_rongcloud_msg + unread_system_msg));
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    static class UnreadCount {
        int unread_rongcloud_msg;
        int unread_system_msg;
    }
}
