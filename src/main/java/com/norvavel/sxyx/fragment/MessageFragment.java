/*
 * Two-page message screen: a conversation list and system notifications, shown in a ViewPager
 * linked to a TabLayout. The login state decides whether the sign-in overlay is shown and whether
 * the pager jumps to a page with unread messages, using counters read from MainActivity. The edit
 * label acts only on the system page by forwarding its click to that page's fragment.
 * edit(boolean) switches the label between ok and edit. EventCenter events of type
 * SYSTEM_RC_MESSAGE select a page by their argument.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.MainActivity;
import com.norvavel.sxyx.activity.home.MessageSearchActivity;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.util.EventCenter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class MessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab titles, indexed in the same order as the fragments in list.
     */
    private String[] titles;
    private ViewPager vp_message;
    private List<Fragment> list;
    private TextView tv_edit;
    TabLayout tablayout;

    public MessageFragment() {
    }

    public static MessageFragment newInstance() {
        Bundle arguments = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sign-in overlay is shown only when no user is logged in.
        $(R.id.layout_nologin).setVisibility(AppApplication.isLogin() ? View.GONE : View.VISIBLE);
        titles = new String[]{
                getString(R.string.home_message),
                getString(R.string.system_notification),
        };
        tablayout = $(R.id.tablayout);
        vp_message = $(R.id.vp_message);
        tv_edit = $(R.id.tv_edit);
        tv_edit.setText(R.string.edit);

        $(R.id.iv_search).setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        $(R.id.btn_sign_in_up).setOnClickListener(this);

        SystemMessageFragment systemMessageFragment = SystemMessageFragment.newInstance();
        systemMessageFragment.setParent(this);
        list = new ArrayList<>();
        list.add(RongcloudConversationListFragment.newInstance());
        list.add(systemMessageFragment);

        vp_message.setAdapter(null);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        vp_message.setAdapter(new PagerAdapter(list, getChildFragmentManager()));
        tablayout.setupWithViewPager(vp_message);

        // While logged in, the edit label is hidden on the conversation page, keeping its space,
        // and shown on the system page.
        vp_message.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (AppApplication.isLogin()) {
                    tv_edit.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        try {
            // The opening page is conversations when there are unread conversation messages,
            // otherwise system notifications.
            if (AppApplication.isLogin()) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.unread_rongcloud_msg > 0) {
                    vp_message.setCurrentItem(0);
                } else {
                    vp_message.setCurrentItem(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // On becoming visible, unread conversations take priority over unread system messages.
        // With neither, the current page is kept.
        if (visible && AppApplication.isLogin()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.unread_rongcloud_msg > 0) {
                vp_message.setCurrentItem(0);

            } else if (mainActivity.unread_system_msg > 0) {
                vp_message.setCurrentItem(1);

            }
        }
    }

    @Override
    public void onEvent(EventCenter event) {
        super.onEvent(event);

        try {
            if (event.type == EventCenter.SYSTEM_RC_MESSAGE) {
                // The argument must be an Integer: 0 selects conversations and any other value
                // selects system notifications. An argument of another type is caught and ignored.
                int index = (Integer) event.arg;
                if (index == 0) {
                    vp_message.setCurrentItem(0);
                } else {
                    vp_message.setCurrentItem(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                MessageSearchActivity.start(getContext());
                break;
            case R.id.tv_edit:
                try {
                    int currentItem = vp_message.getCurrentItem();
                    // Only the system page receives the click; its fragment must implement
                    // View.OnClickListener for the cast to work.
                    if (currentItem == 1) {
                        ((View.OnClickListener) list.get(currentItem)).onClick(v);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_sign_in_up:
                LoginActivity.start(getContext(), true);
                break;
        }
    }

    public void edit(boolean edit) {
        tv_edit.setText(edit ? R.string.ok : R.string.edit);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        PagerAdapter(List<Fragment> list, FragmentManager fm) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds the fragments it has stored by this id. Deriving the id
            // from the fragment's hashCode gives a new instance a new id instead of reusing the
            // old fragment at that position. The position is the fallback.
            long hashcode = position;
            try {
                hashcode = list.get(position).hashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hashcode;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
