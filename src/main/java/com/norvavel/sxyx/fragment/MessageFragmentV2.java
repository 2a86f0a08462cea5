/*
 * Shows the signed-in user's paged message list, with pull-to-refresh, load-more, an edit mode for
 * selecting, marking as read and deleting messages, plus entry rows that open the chat, notice and
 * recommendation screens. Every list load goes through getMessage: page 1 replaces the adapter's
 * data and ends the refresh, while any later page is appended and moves the shared page counter
 * cur forward. The read and delete requests change the adapter's list in place once the server
 * succeeds, then post UPDATE_UNREAD_MESSAGE_COUNT so other screens can recount. EventBus events
 * reload page 1 or update the unread label and the dot.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.login.LoginActivity;
import com.norvavel.sxyx.activity.message.RecommendMessageAvtivity;
import com.norvavel.sxyx.activity.message.RoncloudListActivity;
import com.norvavel.sxyx.adapter.MessageAdapter;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MessageResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs login state from AppApplication; the no-login panel covers the list, and no request is
 * made until the user is logged in.
 */
public class MessageFragmentV2 extends BaseFragment implements View.OnClickListener {


    private TextView toolbar_title;
    private ImageView iv_dot;
    private FixPtrFrameLayout ptrFrameLayout;
    private AppBarLayout appb_top;
    private TextView tv_edit;
    private View layout_edit;
    private View layout_empty;
    private RecyclerView rv_message;
    private MessageAdapter adapter;
    private TextView tv_message_unread;
    /**
     * Whether edit mode is on; it is toggled by tv_edit and forced off when page 1 comes back
     * empty.
     */
    private boolean is_edit;
    private CheckBox cb_all;
    /**
     * Select-all state, kept apart from cb_all's own checked state; it is reset to false after
     * each load, mark or batch delete.
     */
    private boolean is_all_check;
    /**
     * Number of the last page loaded. Load-more asks for cur + 1, and cur is only incremented
     * after that page arrives, so a failed load-more is retried with the same page number.
     */
    private int cur;
    /**
     * Data from the most recent response only, not the whole list; after a load-more it holds just
     * the appended page.
     */
    private List<MessageResponse.MessageInfo> messageInfoList;

    public static MessageFragmentV2 newInstance() {
        Bundle bundle = new Bundle();
        MessageFragmentV2 fragment = new MessageFragmentV2();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected int getLayout() {
        return R.layout.fragment_message_v2;
    }

    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the sign-in prompt for logged-in users; the value is read once here, so a later
        // login is reflected only through EVENT_LOGIN reloading the list.
        $(R.id.layout_nologin).setVisibility(AppApplication.isLogin() ? View.GONE : View.VISIBLE);

        appb_top = (AppBarLayout) $(R.id.appb_top);
        toolbar_title = (TextView) $(R.id.toolbar_title);
        iv_dot = (ImageView) $(R.id.iv_dot);
        tv_edit = (TextView) $(R.id.tv_edit);
        tv_message_unread = (TextView) $(R.id.tv_message_unread);
        tv_edit.setOnClickListener(this);
        ptrFrameLayout = (FixPtrFrameLayout) $(R.id.ptrFrameLayout);
        layout_edit = $(R.id.layout_edit);
        layout_empty = $(R.id.layout_empty);
        cb_all = (CheckBox) $(R.id.cb_all);
        cb_all.setOnClickListener(this);
        $(R.id.tv_all).setOnClickListener(this);
        $(R.id.btn_mark).setOnClickListener(this);
        $(R.id.btn_delete).setOnClickListener(this);
        $(R.id.btn_sign_in_up).setOnClickListener(this);
        $(R.id.ll_message).setOnClickListener(this);
        $(R.id.ll_notice).setOnClickListener(this);
        $(R.id.ll_recommend).setOnClickListener(this);
        // Must run after ptrFrameLayout is bound above, because initAdapter attaches the refresh
        // header to it.
        initAdapter();
        appb_top.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses; with a 200 px bar the title appears once the offset reaches -100.
                if (verticalOffset <= -appb_top.getHeight() / 2) {
                    toolbar_title.setVisibility(View.VISIBLE);
                } else {
                    toolbar_title.setVisibility(View.GONE);
                }
                // Pull-to-refresh is allowed only while the app bar is fully expanded, so dragging
                // down to expand the bar does not also start a refresh.
                if (verticalOffset >= 0) {
                    ptrFrameLayout.setEnabled(true);
                } else {
                    ptrFrameLayout.setEnabled(false);
                }

            }
        });
        if (AppApplication.isLogin()) {
            cur = 1;
            getMessage(cur);
        }
    }

    private void initAdapter() {
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);

        // The header animates the outline of this fixed string while the user pulls.
        header.initWithString("SUMSOAR");

        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Together with the app-bar check above, a refresh can only start when the list is
                // also scrolled to its top.
                return adapter.isTop();// 返回true为允许下拉刷新
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // Resets cur to 1 before the call, so the next load-more asks for page 2.
                getMessage(cur = 1);
            }
        });
        rv_message = (RecyclerView) $(R.id.rv_message);
        rv_message.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageAdapter();
        // Item animations are turned off, which keeps the partial rebinds done after reads and
        // deletes from flashing.
        rv_message.setItemAnimator(null);
        rv_message.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new TempletAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //上拉加载
                getMessage(cur + 1);
            }
        });
        adapter.setOnAdapterListener(new MessageAdapter.OnAdapterListener() {
            @Override
            public void onDelete(int pos, MessageResponse.MessageInfo info) {
                delete(pos, info);
            }


            @Override
            public void onChangeRead(String id, int pos) {
                changeReadState(id, pos);
            }
        });
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        // Loads only when nothing is held yet, so switching back to this tab does not refetch a
        // list that is already shown. Because messageInfoList holds just the last response, an
        // empty load-more page also makes the next visit reload page 1.
        if (isVisibleToUser && (messageInfoList == null || messageInfoList.size() == 0) && AppApplication.isLogin()) {
            cur = 1;
            getMessage(cur);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_all:
                selectAll();
                break;
            case R.id.btn_mark:
                markRead();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.tv_edit:
                try {
                    // Edit mode can only be entered while the adapter has items; with an empty
                    // list the tap does nothing.
                    if (adapter.getList() != null && adapter.getList().size() > 0) {
                        is_edit = !is_edit;
                        layout_edit.setVisibility(is_edit ? View.VISIBLE : View.GONE);
                        edit(is_edit);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_sign_in_up:
                LoginActivity.start(getContext(), true);
                break;
            case R.id.ll_message:
                RoncloudListActivity.start(getActivity());
                break;
            case R.id.ll_notice:
                RecommendMessageAvtivity.start(getActivity(), RecommendMessageAvtivity.MESSAGE_TYPE_NOTICE);
                break;
            case R.id.ll_recommend:
                RecommendMessageAvtivity.start(getActivity(), RecommendMessageAvtivity.MESSAGE_TYPE_RECOMMEND);
                break;
        }
    }

    /**
     * Switches the button label between its two strings and passes the flag to the adapter; the
     * caller must refresh the rows itself.
     */
    public void edit(boolean isOk) {
        tv_edit.setText(isOk ? R.string.edit_ok : R.string.edit);
        if (adapter != null) {
            adapter.setIs_edit(isOk);
        }
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // A new push and a fresh login both reload page 1 so the newest messages appear at the
        // top.
        if (eventCenter.type == EventCenter.EVENT_RECEIVE_PUSH_MESSAGE) {
            cur = 1;
            getMessage(1);
        } else if (eventCenter.type == EventCenter.EVENT_LOGIN) {
            cur = 1;
            getMessage(1);
        } else if (eventCenter.type == EventCenter.EVENT_UNREAD_COUNT) {
            // arg must be an Integer for this event; a count of 3 shows "3" followed by the
            // unread-suffix string, and 0 or less shows the no-message string.
            int count = (Integer) eventCenter.arg;
            if (count > 0) {
                tv_message_unread.setText(count + getString(R.string.message_no_read));
            } else {
                tv_message_unread.setText(getString(R.string.message_no));
            }
        } else if (eventCenter.type == EventCenter.SYSTEM_RC_MESSAGE) {
            int count = (Integer) eventCenter.arg;
            // Shows the dot only while the chat side reports at least one message.
            iv_dot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void selectAll() {
        if (adapter.getList() != null && adapter.getList().size() > 0) {
            // Flips the stored flag instead of reading cb_all, so both stay in step only because
            // every reset sets both to false together.
            is_all_check = !is_all_check;
            for (MessageResponse.MessageInfo item : adapter.getList()) {
                if (item != null) {
                    item.select = is_all_check;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * index is the page being requested: 1 means a refresh that replaces the list, anything higher
     * is a load-more. Each callback uses it to end the matching progress state, either the pull
     * header or the adapter's load-more footer. Pages are fixed at 50 items.
     */
    private void getMessage(final int index) {
        HttpManager.post().url(WebAPI.GETMESSLIST)
                .addParams("page", Integer.toString(index))
                .addParams("pageSize", "50")
                .execute(new HttpManager.ResponseCallback<MessageResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        loading(false);
                        ToastUtil.getInstance().show(message);
                        if (index == 1) {
                            ptrFrameLayout.refreshComplete();
                        } else {
                            adapter.notifyLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(MessageResponse messageResponse) {
                        loading(false);
                        messageInfoList = messageResponse.data;
                        // New data clears any select-all, since the rows it covered may no longer
                        // be there.
                        cb_all.setChecked(false);
                        is_all_check = false;
                        if (index == 1) {
                            // An empty first page shows the empty layout and leaves edit mode,
                            // since there is nothing left to select.
                            if (messageInfoList == null || messageInfoList.size() == 0) {
                                layout_empty.setVisibility(View.VISIBLE);
                                layout_edit.setVisibility(View.GONE);
                                is_edit = false;
                                edit(false);
                            } else {
                                layout_empty.setVisibility(View.GONE);
                            }
                            ptrFrameLayout.refreshComplete();
                            adapter.setData(messageInfoList);
                        } else {
                            adapter.addData(messageInfoList);
                            // cur only advances after the page has been added, keeping it equal to
                            // the highest page actually loaded.
                            cur++;
                        }
                    }
                });
    }

    private void markRead() {
        if (adapter.getList() != null && adapter.getList().size() > 0) {
            try {
                // Same list object the adapter shows, so the success callback below updates the
                // visible rows directly.
                final List<MessageResponse.MessageInfo> messageInfos = adapter.getList();
                StringBuilder sb = new StringBuilder();
                int count = 0;
                for (MessageResponse.MessageInfo item : messageInfos) {
                    if (item.select) {
                        if (count > 0) {
                            sb.append(',');
                        }
                        // Selected items with an empty id are skipped; with ids a and b selected
                        // the request sends "a,b".
                        if (!StringUtil.isEmpty(item.id)) {
                            sb.append(item.id);
                            count++;
                        }
                    }
                }
                // No request is sent when nothing usable is selected.
                if (count == 0) {
                    return;
                }
                loading(true);
                HttpManager.post().url(WebAPI.READBATCHMESS)
                        .addParams("idStr", sb.toString())
                        .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                            @Override
                            public void onFail() {
                                loading(false);
                                ToastUtil.getInstance().showNetError();
                            }

                            @Override
                            public void onError(String message) {
                                loading(false);
                                ToastUtil.getInstance().show(message);
                            }

                            @Override
                            public void onSuccess(BaseResponse baseResponse) {
                                loading(false);
                                // Mirrors the server change locally: selected rows become read
                                // ("1") and are deselected without reloading the list.
                                for (MessageResponse.MessageInfo item : messageInfos) {
                                    if (item.select) {
                                        item.is_read = "1";
                                        item.select = false;
                                    }
                                }
                                adapter.notifyItemRangeChanged(1, adapter.getItemCount());
                                cb_all.setChecked(false);
                                is_all_check = false;

                                EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                            }
                        });
            } catch (Exception e) {
                loading(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a single message as read. Failures are ignored, and on success the row at pos is
     * rebound with payload 0 and other screens are told to recount unread messages.
     */
    private void changeReadState(String id, final int pos) {
        HttpManager.post().url(WebAPI.READMESS)
                .addParams("id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(String message) {


                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {

                        adapter.notifyItemChanged(pos, 0);
                        EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));

                    }
                });
    }

    /**
     * Deletes one row after a swipe or button in the adapter. The server takes a JSON array of
     * {id, is_read} objects, here with a single entry; putOpt can throw JSONException, which the
     * outer catch handles by hiding the loading state.
     */
    private void delete(final int pos, final MessageResponse.MessageInfo messageInfo) {
        try {
            loading(true);
            JSONArray jar = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.putOpt("id", messageInfo.id);
            jo.putOpt("is_read", messageInfo.is_read);
            jar.put(jo);
            HttpManager.post().url(WebAPI.DELMESSAGE)
                    .addParams("message", jar.toString())
                    .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                        @Override
                        public void onFail() {
                            loading(false);
                            ToastUtil.getInstance().showNetError();
                        }

                        @Override
                        public void onError(String message) {
                            loading(false);
                            ToastUtil.getInstance().show(message);
                        }

                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                            loading(false);
                            // pos is the adapter position when the delete started; the row is
                            // removed only after the server confirms.
                            adapter.getList().remove(pos);
                            adapter.notifyItemRemoved(pos);
                            // Rebinds every row after the removed one so each gets its new
                            // position.
                            adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);

                            ToastUtil.getInstance().show(R.string.delete_success);
                            // Only deleting an unread ("0") message changes the unread total, so
                            // only then is a recount posted.
                            if ("0".equals(messageInfo.is_read)) {
                                EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                            }
                            // When 3 or fewer rows remain, page 1 is reloaded to fill the screen,
                            // restarting paging from cur = 1.
                            if (adapter.getList().size() <= 3) {
                                loading(true);
                                getMessage(cur = 1);
                            }
                        }
                    });
        } catch (Exception e) {
            loading(false);
            e.printStackTrace();
        }
    }

    /**
     * Batch delete of every selected row that has a non-null id, sent as one JSON array of {id,
     * is_read} entries in the same format as the single delete.
     */
    private void delete() {
        if (adapter.getList() != null && adapter.getList().size() > 0) {
            try {
                List<MessageResponse.MessageInfo> messageInfos1 = adapter.getList();
                // Keeps the selected items so exactly these can be removed from the adapter's list
                // after the server succeeds.
                final List<MessageResponse.MessageInfo> messageInfos = new ArrayList<>();
                JSONArray jar = new JSONArray();

                for (int i = 0; i < messageInfos1.size(); i++) {
                    MessageResponse.MessageInfo messageInfo = messageInfos1.get(i);
                    if (messageInfo != null && messageInfo.id != null && messageInfo.select) {
                        messageInfos.add(messageInfo);
                        JSONObject jo = new JSONObject();
                        jo.putOpt("id", messageInfo.id);
                        jo.putOpt("is_read", messageInfo.is_read);
                        jar.put(jo);
                    }
                }
                // Nothing selected means no request and no loading indicator.
                if (messageInfos.size() == 0) {
                    return;
                }
                loading(true);
                HttpManager.post().url(WebAPI.DELMESSAGE)
                        .addParams("message", jar.toString())
                        .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                            @Override
                            public void onFail() {
                                loading(false);
                                ToastUtil.getInstance().showNetError();
                            }

                            @Override
                            public void onError(String message) {
                                loading(false);
                                ToastUtil.getInstance().show(message);
                            }

                            @Override
                            public void onSuccess(BaseResponse baseResponse) {
                                // removeAll matches entries by equals against the saved selection,
                                // then the whole list is redrawn.
                                adapter.getList().removeAll(messageInfos);
                                adapter.notifyDataSetChanged();
                                cb_all.setChecked(false);
                                is_all_check = false;

                                loading(false);
                                ToastUtil.getInstance().show(R.string.delete_success);
                                // Posted every time, since the batch may have included unread
                                // messages.
                                EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                                // Same refill rule as the single delete: at 3 or fewer rows left,
                                // page 1 is fetched again.
                                if (adapter.getList().size() <= 3) {
                                    loading(true);
                                    getMessage(cur = 1);
                                }
                            }
                        });
            } catch (Exception e) {
                loading(false);
                e.printStackTrace();
            }
        }
    }
}
