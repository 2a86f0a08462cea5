/*
 * Shows the signed-in user's system messages as a paged list, with pull-to-refresh, load-more, an
 * edit mode for bulk mark-read or delete, and a delete button on each row. The adapter's single
 * list always has a head spacer at index 0, a search row at index 1 and a footer last, so real
 * messages sit from index 2 to size minus 2. getMessage with page 1 replaces the list through
 * setData, while later pages go in before the footer through addData, which is the only place that
 * advances cur. Successful read or delete requests post an unread-count event, and a delete that
 * leaves three or fewer rows, only the placeholders, reloads page 1. setParent is expected to be
 * called before the view is created, because edit toggling and page-1 results call parent
 * directly.
 */
package com.norvavel.sxyx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.DemandDetailActivity;
import com.norvavel.sxyx.activity.home.MessageSearchActivity;
import com.norvavel.sxyx.activity.home.ServiceDemandDetailActivity;
import com.norvavel.sxyx.activity.home.ServiceDetailActivity;
import com.norvavel.sxyx.activity.home.SupplyDetailActivity;
import com.norvavel.sxyx.activity.mine.MessageDetailActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.TempletAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MessageResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Creates the fragment with an empty argument bundle; the caller still has to call setParent,
     * since nothing here sets parent.
     */
    public static SystemMessageFragment newInstance() {
        Bundle args = new Bundle();
        SystemMessageFragment fragment = new SystemMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The enclosing message fragment; its tab layout gets the double-tap listener, and
     * edit(boolean) is called on it whenever edit mode turns on or off.
     */
    private MessageFragment parent;

    public void setParent(MessageFragment parent) {
        this.parent = parent;
    }

    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_message;

    private View layout_edit;
    private View layout_empty;
    private CheckBox cb_all;
    /**
     * Read by every message row at bind time to show or hide its selection checkbox, so a change
     * needs a rebind to become visible.
     */
    private boolean is_edit;
    private boolean is_all_check;
    /**
     * Holds the data list of the most recent page response; onVisibleChange reads it to decide
     * whether a reload is needed.
     */
    private List<MessageResponse.MessageInfo> messageInfoList;

    private MessageAdapter adapter;
    /**
     * Page number of the last page shown; each refresh sets it to 1, and only addData increments
     * it after a non-empty page arrives, so a failed or empty load-more asks for the same page
     * again next time.
     */
    private int cur;

    @Override
    protected int getLayout() {
        return R.layout.fragment_system_message;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ptrFrameLayout = ($(R.id.ptrFrameLayout));
        this.layout_edit = $(R.id.layout_edit);
        this.layout_empty = $(R.id.layout_empty);
        this.cb_all = ($(R.id.cb_all));
        this.cb_all.setOnClickListener(this);
        $(R.id.tv_all).setOnClickListener(this);
        $(R.id.btn_mark).setOnClickListener(this);
        $(R.id.btn_delete).setOnClickListener(this);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setTextColor(Color.BLACK);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // Pull-to-refresh starts only when the adapter reports the list is at its top, and a pull
        // always restarts from page 1.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                getMessage(cur = 1);
            }
        });
        rv_message = $(R.id.rv_message);
        rv_message.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new MessageAdapter();
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setNestedScrollingEnabled(false);
        rv_message.setItemAnimator(null);
        rv_message.setAdapter(adapter);
        // Load-more asks for cur + 1 without changing cur; addData increments cur only once that
        // page actually arrives.
        adapter.setOnLoadMoreListener(new TempletAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMessage(cur + 1);
            }
        });
        try {
            // double tap on the tab scrolls the list back to the top
            ((LinearLayout) parent.tablayout.getChildAt(0)).getChildAt(1).setOnClickListener(new View.OnClickListener() {
                private long pre;

                @Override
                public void onClick(View v) {
                    try {
                        long current = System.currentTimeMillis();
                        if (current - pre < 500L) {
                            rv_message.scrollToPosition(0);
                        }
                        pre = current;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A user who is not signed in gets no request here; the login event in onEvent loads page
        // 1 later.
        if (AppApplication.isLogin()) {
            getMessage(cur = 1);
        }
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // Reloads when the page becomes visible and the last response was null or empty. After a
        // non-empty load, setData has added three placeholders to that same list, so its size is
        // at least 4 and no reload happens.
        if (visible && (this.messageInfoList == null || this.messageInfoList.size() == 0) && AppApplication.isLogin()) {
            getMessage(cur = 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_all:
                selectAll();
                break;
            case R.id.tv_edit:
                // Edit mode needs more than three rows, meaning at least one real message besides
                // head, search and footer; with 4 rows there is exactly one message. Toggling
                // notifies the parent and rebinds every row so the checkboxes appear or disappear.
                if (this.adapter.mList != null && this.adapter.mList.size() > 3) {
                    this.is_edit = !is_edit;
                    this.layout_edit.setVisibility(is_edit ? View.VISIBLE : View.GONE);
                    this.parent.edit(is_edit);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_mark:
                markRead();
                break;
            case R.id.btn_delete:
                delete();
                break;
        }
    }

    /**
     * Flips the select-all flag and writes it to every non-null row, placeholders included, then
     * redraws all rows so each checkbox matches. With an empty list it returns without changing
     * the flag.
     */
    private void selectAll() {
        if (this.adapter.mList == null || this.adapter.mList.size() <= 0) return;
        this.is_all_check = !is_all_check;
        for (MessageResponse.MessageInfo info : this.adapter.mList) {
            if (info == null) continue;
            info.select = is_all_check;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests one page of 50 messages. Page 1 and later pages differ in how the result is stored
     * and in which indicator has to be stopped: the pull-to-refresh header for page 1, the
     * load-more footer otherwise.
     */
    private void getMessage(final int index) {
        HttpManager.post().url(WebAPI.GETMESSLIST).addParams("page", Integer.toString(index)).addParams("pageSize", "50").execute(new HttpManager.ResponseCallback<MessageResponse>() {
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
            public void onError(String error) {
                loading(false);
                ToastUtil.getInstance().show(error);
                if (index == 1) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onSuccess(MessageResponse response) {
                loading(false);
                // Overwritten by each page, so after a load-more it holds only that page and not
                // the whole list.
                messageInfoList = response.data;
                // A first page resets select-all. An empty result also shows the empty layout and
                // leaves edit mode, so a bulk-action bar is not left showing with nothing to act
                // on.
                if (index == 1) {
                    cb_all.setChecked(false);
                    is_all_check = false;
                    if (messageInfoList == null || messageInfoList.size() == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        layout_edit.setVisibility(View.GONE);
                        is_edit = false;
                        parent.edit(false);
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    ptrFrameLayout.refreshComplete();
                    // setData inserts the placeholders into this same list object when it is
                    // non-null, so messageInfoList then contains them as well.
                    adapter.setData(messageInfoList);
                    if (messageInfoList != null && messageInfoList.size() > 0) {
                        // Position 2 is the first real message, just past the head spacer and the
                        // search row.
                        rv_message.scrollToPosition(2);
                    }
                } else {
                    // Goes in before the footer; an empty or null page is handled inside addData
                    // by ending load-more.
                    adapter.addData(messageInfoList);
                }
            }
        });
    }

    /**
     * Joins the ids of selected rows into one comma-separated string; for example, selected ids 7
     * and 9 give "7,9". With nothing selected it returns before any request, and the loading
     * indicator is never shown.
     */
    private void markRead() {
        if (this.adapter.mList == null || this.adapter.mList.size() <= 0) return;
        try {
            final List<MessageResponse.MessageInfo> messageInfos = this.adapter.mList;
            int selected = 0;
            StringBuilder builder = new StringBuilder();
            for (MessageResponse.MessageInfo info : messageInfos) {
                if (info != null && info.id != null && info.select) {
                    if (selected > 0) builder.append(',');
                    builder.append(info.id);
                    selected++;
                }
            }
            if (selected == 0) return;
            loading(true);
            HttpManager.post().url(WebAPI.READBATCHMESS).addParams("idStr", builder.toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().showNetError();
                }

                @Override
                public void onError(String error) {
                    loading(false);
                    ToastUtil.getInstance().show(error);
                }

                // On success each still-selected row in the captured list becomes read ("1") and
                // is deselected, then rows from index 1 onward are rebound to drop their dots and
                // checkmarks.
                @Override
                public void onSuccess(BaseResponse response) {
                    loading(false);
                    for (MessageResponse.MessageInfo info : messageInfos) {
                        if (info.select) {
                            info.is_read = "1";
                            info.select = false;
                        }
                    }
                    adapter.notifyItemRangeChanged(1, adapter.getItemCount());
                    EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                }
            });
        } catch (Exception e) {
            loading(false);
            e.printStackTrace();
        }
    }

    /**
     * Marks one message read on the server, and on success sends partial-update payload 0 for the
     * position captured at click time. onBindViewHolderImpl treats that payload as read, so the
     * local flag changes only after the server agrees. Errors and failures are silent, so the
     * unread dot stays.
     */
    private void changeReadState(String id, final int position) {
        HttpManager.post().url(WebAPI.READMESS).addParams("id", id).execute(new HttpManager.ResponseCallback<BaseResponse>() {

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(BaseResponse response) {
                adapter.notifyItemChanged(position, 0);
                EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
            }
        });
    }

    /**
     * Deletes a single row and sends the server a one-element JSON array such as
     * [{"id":..,"is_read":..}]. On success it removes the row at the position captured at click,
     * rebinds the rows after it so later positions stay right, and posts the unread-count event
     * only if the row was unread ("0"). If only the three placeholders remain, page 1 is reloaded.
     */
    private void delete(final int position, final MessageResponse.MessageInfo info) {
        try {
            loading(true);
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.putOpt("id", info.id);
            object.putOpt("is_read", info.is_read);
            array.put(object);
            HttpManager.post().url(WebAPI.DELMESSAGE).addParams("message", array.toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().showNetError();
                }

                @Override
                public void onError(String error) {
                    loading(false);
                    ToastUtil.getInstance().show(error);
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    loading(false);
                    adapter.mList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                    ToastUtil.getInstance().show(R.string.delete_success);
                    if ("0".equals(info.is_read)) {
                        EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                    }
                    if (adapter.mList.size() <= 3) {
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
     * Bulk delete: every selected row with a non-null id goes into one JSON array request, and
     * nothing is sent if none qualify.
     */
    private void delete() {
        if (this.adapter.mList == null || this.adapter.mList.size() <= 0) return;
        try {
            List<MessageResponse.MessageInfo> mList = this.adapter.mList;
            final List<MessageResponse.MessageInfo> delete_list = new ArrayList<>();
            JSONArray array = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                MessageResponse.MessageInfo info = mList.get(i);
                if (info == null || info.id == null || !info.select) continue;
                delete_list.add(info);
                JSONObject object = new JSONObject();
                object.putOpt("id", info.id);
                object.putOpt("is_read", info.is_read);
                array.put(object);
            }
            if (delete_list.size() == 0) return;
            loading(true);
            HttpManager.post().url(WebAPI.DELMESSAGE).addParams("message", array.toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
                @Override
                public void onFail() {
                    loading(false);
                    ToastUtil.getInstance().showNetError();
                }

                @Override
                public void onError(String error) {
                    loading(false);
                    ToastUtil.getInstance().show(error);
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    // Removes the sent rows by list equality and clears select-all. The
                    // unread-count event is posted every time here, whether or not any deleted row
                    // was unread.
                    adapter.mList.removeAll(delete_list);
                    adapter.notifyDataSetChanged();
                    cb_all.setChecked(false);
                    is_all_check = false;

                    loading(false);
                    ToastUtil.getInstance().show(R.string.delete_success);
                    EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                    // Three or fewer rows means only the placeholders are left, so page 1 is
                    // fetched to refill the list or show the empty layout.
                    if (adapter.mList.size() <= 3) {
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

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // An incoming push message or a new login both restart the list from page 1.
        if (eventCenter.type == EventCenter.EVENT_RECEIVE_PUSH_MESSAGE) {
            getMessage(cur = 1);
        } else if (eventCenter.type == EventCenter.EVENT_LOGIN) {
            getMessage(cur = 1);
        }
    }

    /**
     * Each row type comes from a MessageInfo property field: 1 is the head spacer, 2 the search
     * row, -1 the footer, and any other value is a real message with view type 0.
     */
    private class MessageAdapter extends TempletAdapter {
        private final int HEAD = TYPE_SPACE, SEARCH = 2, FOOT = TYPE_FOOTER;

        /**
         * Row that opens the message search screen when tapped; it has no data to bind.
         */
        private class SearchViewHolder extends VH implements View.OnClickListener {

            SearchViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void bindData(Object o) {

            }

            @Override
            public void onClick(View v) {
                MessageSearchActivity.start(SystemMessageFragment.this.getContext());
            }
        }

        /**
         * One message row, with a selection checkbox, an unread dot, an avatar, an optional
         * picture and a per-row delete button.
         */
        private class ViewHolder extends VH implements View.OnClickListener {

            View item_content;
            CheckBox cb_select;
            ImageView iv_head, iv_dot, iv_image;
            TextView tv_title, tv_message, tv_time, btn_delete_item, tv_position;

            ViewHolder(View v) {
                super(v);
                this.item_content = $(R.id.item_content);
                this.cb_select = $(R.id.cb_select);
                this.iv_head = $(R.id.iv_head);
                this.iv_dot = $(R.id.iv_dot);
                this.iv_image = $(R.id.iv_image);
                this.tv_title = $(R.id.tv_title);
                this.tv_message = $(R.id.tv_message);
                this.tv_time = $(R.id.tv_time);
                this.btn_delete_item = $(R.id.btn_delete_item);
                this.tv_position = $(R.id.tv_position);
                item_content.setOnClickListener(this);
                btn_delete_item.setOnClickListener(this);
            }

            @Override
            public void bindData(Object object) {
                // The object is the row position and must be an Integer. The MessageInfo is kept
                // as the view tag, so clicks act on whatever item was bound last.
                int position = (int) object;
                MessageResponse.MessageInfo info = mList.get(position);
                itemView.setTag(info);
                cb_select.setVisibility(is_edit ? View.VISIBLE : View.GONE);
                cb_select.setChecked(info.select);
                // The dot shows only when is_read is exactly "0"; a null or any other value hides
                // it.
                iv_dot.setVisibility("0".equals(info.is_read) ? View.VISIBLE : View.GONE);
                tv_title.setText(info.title);
                tv_message.setText(info.message);
                if (info.classify != null) {
                    // With a category this reads, for example, "#Notice  12:30", with two spaces
                    // between the parts; without one only the time shows.
                    tv_time.setText(String.format("#%s  %s", info.classify, info.creatTime));
                } else {
                    tv_time.setText(info.creatTime);
                }
                ImageLoaderImpl.getInstance().displayCircle(info.system_user_url, iv_head);
                if (info.pic_url != null && info.pic_url.length() > 0) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(info.pic_url, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                MessageResponse.MessageInfo info = (MessageResponse.MessageInfo) itemView.getTag();
                switch (v.getId()) {
                    case R.id.item_content:
                        // In edit mode a tap only toggles this row's selection and does not open
                        // anything.
                        if (is_edit) {
                            info.select = !info.select;
                            cb_select.setChecked(info.select);
                        } else {
                            // The read request runs alongside the navigation below and does not
                            // wait for it to finish.
                            if ("0".equals(info.is_read)) {
                                changeReadState(info.id, getAdapterPosition());
                            }
                            // parameter holds JSON; a null result stops here, before navigation.
                            // Types 1 to 4 open a detail screen with s_id and the source
                            // "message", type 5 opens the message detail with the creation time
                            // copied in, and any other type does nothing.
                            MessageResponse.MessageParameter parameter = new Gson().fromJson(info.parameter, MessageResponse.MessageParameter.class);
                            if (parameter == null) return;
                            switch (info.type) {
                                case 1:
                                    ServiceDemandDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                    break;
                                case 2:
                                    ServiceDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                    break;
                                case 3:
                                    DemandDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                    break;
                                case 4:
                                    SupplyDetailActivity.start(v.getContext(), parameter.s_id, "message");
                                    break;
                                case 5:
                                    parameter.time = info.creatTime;
                                    MessageDetailActivity.start(v.getContext(), parameter);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case R.id.btn_delete_item:
                        // Uses the current adapter position, so the row is found correctly even
                        // after earlier rows have been removed.
                        delete(getAdapterPosition(), info);
                        break;
                }
            }
        }

        List<MessageResponse.MessageInfo> mList;

        /**
         * Builds [head, search, messages..., footer] inside the given list itself, or inside a new
         * list when it is null; two messages, for example, give 5 rows. Calling it again on a list
         * that already holds placeholders would add them twice.
         */
        void setData(List<MessageResponse.MessageInfo> list) {
            this.mList = list != null ? list : new ArrayList<MessageResponse.MessageInfo>();
            MessageResponse.MessageInfo head = new MessageResponse.MessageInfo();
            head.property = 1;
            this.mList.add(0, head);
            MessageResponse.MessageInfo search = new MessageResponse.MessageInfo();
            search.property = 2;
            this.mList.add(1, search);
            MessageResponse.MessageInfo footer = new MessageResponse.MessageInfo();
            footer.property = -1;
            this.mList.add(footer);
            notifyDataSetChanged();
        }

        /**
         * An empty page calls notifyLoadMoreCompleted(true) and leaves cur as it is. Otherwise,
         * with 5 rows the footer is at index 4, and 50 new items go in at 4 to 53 with the footer
         * moving to 54. The change notice covers 51 rows so the footer is rebound as well, and
         * then cur advances.
         */
        void addData(List<MessageResponse.MessageInfo> list) {
            if (list == null || list.size() == 0) {
                notifyLoadMoreCompleted(true);
                return;
            }
            int position = this.mList.size() - 1;
            this.mList.addAll(position, list);
            notifyItemRangeInserted(position, list.size());
            notifyItemRangeChanged(position, list.size() + 1);
            notifyLoadMoreCompleted();
            cur++;
        }

        /**
         * Returns 0 before the first setData, so the list stays empty until a page arrives.
         */
        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Expects every row to be non-null, since property is read without a check.
            MessageResponse.MessageInfo info = mList.get(position);
            if (info.property == 1) {
                return HEAD;
            } else if (info.property == 2) {
                return SEARCH;
            } else if (info.property == -1) {
                return FOOT;
            }
            return 0;
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View view;
            // Type 0 inflates a message row; every other view type that reaches this method gets
            // the search row layout.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_message, parent, false);
                return new ViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_search, parent, false);
                return new SearchViewHolder(view);
            }
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position, List<Object> payloads) {
            try {
                // Runs the base binding first, then applies payload 0 sent by changeReadState: it
                // marks the row read, clears its selection and hides the dot without a full
                // rebind. With an empty payload list, get(0) throws and the catch only prints it,
                // so only the base binding takes effect.
                super.onBindViewHolderImpl(holder, position, payloads);
                Log.e("onBindViewHolderImpl()", "局部刷新 position: " + position + " " + payloads);
                if (holder instanceof SystemMessageFragment.MessageAdapter.ViewHolder && ((Integer) payloads.get(0)) == 0) {
                    ViewHolder viewHolder = (ViewHolder) holder;
                    MessageResponse.MessageInfo info = mList.get(position);
                    info.is_read = "1";
                    info.select = false;
                    viewHolder.cb_select.setChecked(false);
                    viewHolder.iv_dot.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
