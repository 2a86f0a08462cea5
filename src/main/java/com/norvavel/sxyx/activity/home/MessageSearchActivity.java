/*
 * Searches messages by keyword and shows the results in a paged list whose rows open a detail
 * screen. Pressing the editor action posts a page-1 request, and the adapter's load-more callback
 * asks for page cur + 1. The response callback in search either replaces or appends the adapter's
 * list, and it advances cur only when a later page brings rows. Tapping an unread row posts a read
 * request, whose success refreshes that row through a payload of 0 and posts two events. The row's
 * parameter JSON and message type then decide which screen opens.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.MessageDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.MessageResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息搜索
 */
public class MessageSearchActivity extends BaseActivity implements View.OnClickListener {

    //page 下拉时用
    private int cur = 1;

    private MessageSearchAdapter adapter;
    /**
     * Hidden when page 1 returns rows and shown when it returns none; later pages never change it.
     */
    private View layout_empty;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageSearchActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_message_search;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, Color.TRANSPARENT);
        // Final so the load-more listener below can read the field's current text each time it
        // fires.
        final EditText et_search = $(R.id.et_search);
        layout_empty = $(R.id.layout_empty);

        RecyclerView rv_search = $(R.id.rv_search);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageSearchAdapter();
        rv_search.setAdapter(adapter);

        // The cancel text acts as a back press through onClick.
        $(R.id.tv_cancle).setOnClickListener(this);
        et_search.requestFocus();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field sends nothing, but returning true still reports the action as
                // handled.
                if (!isEmpty(v.getText())) {
                    loading(true);
                    // A new search starts again at page 1, the branch that replaces the list and
                    // toggles the empty view.
                    search(v.getText().toString().trim(), cur = 1);
                }
                return true;
            }
        });

        adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more reads whatever the field holds now, so text edited without pressing
                // search makes the next page come from a different keyword than page 1.
                if (!isEmpty(et_search.getText())) {
                    // cur + 1 is only the page requested; cur itself changes in the callback once
                    // that page has rows, so after an error or an empty page the next load-more
                    // asks for the same number again.
                    search(et_search.getText().toString().trim(), cur + 1);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancle) {
            onBackPressed();
        }
    }

    /**
     * Sends the page number, a fixed page size of 25 and the keyword as mess; page is final so the
     * callback can tell a first page from a later one.
     */
    private void search(String keyword, final int page) {
        HttpManager.post()
                .url(WebAPI.GETMESSLIST)
                .addParams("page", Integer.toString(page))
                .addParams("pageSize", "25")
                .addParams("mess", keyword)
                .execute(new HttpManager.ResponseCallback<MessageResponse>() {
                    @Override
                    public void onSuccess(MessageResponse response) {
                        loading(false);
                        // Page 1 replaces the list outright, even with null, which
                        // getItemCountImpl counts as zero rows.
                        if (page == 1) {
                            if (response.data != null && response.data.size() != 0) {
                                layout_empty.setVisibility(View.GONE);
                            } else {
                                layout_empty.setVisibility(View.VISIBLE);
                            }

                            adapter.setData(response.data);
                        } else {
                            if (response.data != null && response.data.size() != 0) {
                                // Example: with cur at 2, a page-3 response with rows sets cur to
                                // 3, appends them and passes false; an empty page 3 leaves cur at
                                // 2 and passes true instead.
                                cur += 1;
                                adapter.addData(response.data);
                                adapter.notifyLoadMoreCompleted(false);
                            } else {
                                adapter.notifyLoadMoreCompleted(true);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                        // Both failure paths pass false to notifyLoadMoreCompleted and leave cur
                        // unchanged.
                        adapter.notifyLoadMoreCompleted(false);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                        adapter.notifyLoadMoreCompleted(false);
                    }
                });
    }

    //改变消息状态已读
    private void changeReadState(String id, final int position) {
        // Only success touches the row; on error or failure is_read stays "0", so the next tap
        // sends the request again.
        HttpManager.post()
                .url(WebAPI.READMESS)
                .addParams("id", id)
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        //通知更新
                        adapter.notifyItemChanged(position, 0);
                        // Two events go to the default EventBus for any subscriber that tracks
                        // pushed messages and the unread count.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_RECEIVE_PUSH_MESSAGE));
                        EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    /**
     * Holds the results in mList, which setData replaces by reference and addData grows in place;
     * full binds and payload binds both read from it.
     */
    private class MessageSearchAdapter extends BaseLoadMoreAdapter<VH> {
        List<MessageResponse.MessageInfo> mList;

        private void setData(List<MessageResponse.MessageInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }

        private void addData(List<MessageResponse.MessageInfo> list) {
            // The insert is announced from one past the old size: with 25 rows held, 25 new ones
            // are reported at positions 26 to 50.
            int posStart = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(posStart + 1, list.size());
        }

        @Override
        protected int getItemViewTypeImpl(int position) {
            // Every row uses the same layout, so one view type is enough.
            return 0;
        }

        @Override
        protected int getItemCountImpl() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_message, parent, false));
        }

        @Override
        protected void onBindViewHolderImpl(VH holder, int position) {
            // Any exception while binding is printed and swallowed, so one bad entry does not stop
            // the list from drawing.
            try {
                holder.bindData(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Partial refresh sent by changeReadState: it marks the entry read and unselected in the
         * data and updates only the checkbox and dot, without a full rebind.
         */
        @Override
        protected void onBindViewHolderImpl(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            try {
                super.onBindViewHolderImpl(holder, position, payloads);
                Log.e("onBindViewHolderImpl()", "局部刷新 position: " + position + " " + payloads);
                if (holder instanceof ViewHolder) {
                    // An empty payload list makes get(0) throw, which the catch below prints and
                    // swallows.
                    if ((int) payloads.get(0) == 0) {
                        ViewHolder vh = (ViewHolder) holder;
                        // The data index here is position - 1; for example, adapter position 4
                        // updates mList entry 3.
                        MessageResponse.MessageInfo info = mList.get(position - 1);
                        info.is_read = "1";
                        info.select = false;
                        vh.cb_select.setChecked(false);
                        vh.iv_dot.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * bindData stores the message as the item view's tag and onClick reads it back, so a tap
         * acts on the message last bound to this row.
         */
        private class ViewHolder extends VH implements View.OnClickListener {
            View item_content;
            ImageView iv_head;
            ImageView iv_image;
            ImageView iv_dot;
            CheckBox cb_select;
            TextView tv_title;
            TextView tv_message;
            TextView tv_time;

            ViewHolder(View itemView) {
                super(itemView);
                ((SwipeMenuLayout) itemView).setSwipeEnable(false);
                item_content = $(R.id.item_content);
                cb_select = $(R.id.cb_select);
                iv_head = $(R.id.iv_head);
                iv_dot = $(R.id.iv_dot);
                iv_image = $(R.id.iv_image);
                tv_title = $(R.id.tv_title);
                tv_message = $(R.id.tv_message);
                tv_time = $(R.id.tv_time);

                // Only the content area takes clicks.
                item_content.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    MessageResponse.MessageInfo info = (MessageResponse.MessageInfo) itemView.getTag();
                    //点击有变化
                    if ("0".equals(info.is_read)) {
                        // Only a row whose is_read is exactly "0" sends the read request.
                        changeReadState(info.id, getAdapterPosition());
                    }

                    // Only a JSON syntax error is caught; a null p stops here, and an unknown type
                    // reaches the switch, where an unmatched type does nothing.
                    MessageResponse.MessageParameter p = new Gson().fromJson(info.parameter, MessageResponse.MessageParameter.class);
                    if (p == null) {
                        return;
                    }
                    // Types 1 to 4 each open a different detail screen with p.s_id and the source
                    // "message"; type 5 passes the whole parameter.
                    switch (info.type) {
                        case 1:
                            ServiceDemandDetailActivity.start(v.getContext(), p.s_id, "message");
                            break;
                        case 2:
                            ServiceDetailActivity.start(v.getContext(), p.s_id, "message");
                            break;
                        case 3:
                            DemandDetailActivity.start(v.getContext(), p.s_id, "message");
                            break;
                        case 4:
                            SupplyDetailActivity.start(v.getContext(), p.s_id, "message");
                            break;
                        case 5:
                            // The message's creation time is copied into the parsed parameter
                            // before it is handed to the detail screen.
                            p.time = info.creatTime;
                            MessageDetailActivity.start(v.getContext(), p);
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindData(Object data) {
                itemView.setTag(data);
                MessageResponse.MessageInfo info = (MessageResponse.MessageInfo) data;

                // Any is_read other than "0", null included, hides the unread dot.
                iv_dot.setVisibility("0".equals(info.is_read) ? View.VISIBLE : View.GONE);
                tv_title.setText(info.title);
                tv_message.setText(info.message);
                tv_time.setText(info.creatTime);

                ImageLoaderImpl.getInstance().displayCircle(info.system_user_url, iv_head);
                // The picture view is hidden when there is no URL, so a recycled row does not keep
                // the previous message's image.
                if (info.pic_url != null && info.pic_url.length() > 0) {
                    iv_image.setVisibility(View.VISIBLE);
                    ImageLoaderImpl.getInstance().display(info.pic_url, iv_image);
                } else {
                    iv_image.setVisibility(View.GONE);
                }
            }
        }
    }


}
