/*
 * A tab fragment whose screen is entirely the conversation-list layout named in getLayout, with no
 * data loading or view setup of its own.
 */
package com.norvavel.sxyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseFragment;

public class RongcloudConversationListFragment extends BaseFragment {
    public static RongcloudConversationListFragment newInstance() {
        Bundle args = new Bundle();
        RongcloudConversationListFragment fragment = new RongcloudConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_rc_conversationlist;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only delegates to BaseFragment, so all behaviour comes from the layout and the base
        // class.
        super.onViewCreated(view, savedInstanceState);
    }
}
