/*
 * Shows a paged list of the user's messages of one type (notice or recommend) and lets the user
 * refresh, load more, mark messages read and delete them. The type comes from the launch intent
 * and is sent with every list request. getMessage fetches 50 items per page; page 1 replaces the
 * adapter's list and later pages are appended, with the field cur tracking the last page appended.
 * Edit mode, toggled from the title bar, shows a bar whose buttons act on items flagged select,
 * while single-item read and delete arrive through adapter callbacks. Each successful read change
 * or delete posts EventBus events so unread counts elsewhere can refresh, and a delete that leaves
 * three or fewer items reloads page 1.
 */
package com.norvavel.sxyx.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.MessageAdapter;
import com.norvavel.sxyx.base.BaseActivity;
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

public class RecommendMessageAvtivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both values are passed in the "type" extra by start and forwarded as the "type" parameter of
     * the list request.
     */
    public static final int MESSAGE_TYPE_NOTICE=2;//公告
    public static final int MESSAGE_TYPE_RECOMMEND=3;//推荐
    private TextView tv_title;
    private TextView tv_edit;
    private FixPtrFrameLayout ptrFrameLayout;
    private RecyclerView rv_message;
    private CheckBox cb_all;
    private MessageAdapter adapter;
    /**
     * Last page loaded successfully. It is set to 1 on each refresh and raised by one only when a
     * later page arrives, so load-more always asks for cur+1.
     */
    private int cur;

    private View layout_edit;
    private View layout_empty;

    /**
     * Mirrors the edit mode toggled by tv_edit; forced to false when page 1 comes back empty.
     */
    private boolean is_edit;
    /**
     * State of the select-all toggle, flipped by selectAll and reset to false on each page-1 load
     * and after a batch delete.
     */
    private boolean is_all_check;
    /**
     * Holds the most recent page returned by the server, whether that page replaced the list or
     * was appended to it.
     */
    private List<MessageResponse.MessageInfo> messageInfoList;
    private int type;

    /**
     * Launches this screen with the message type stored in the "type" extra, where init reads it
     * back.
     */
    public static void start(Context context, int type){
        Intent intent = new Intent(context, RecommendMessageAvtivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_recommend_message;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra falls back to the recommend type. Only the notice value gets the notice
        // title; any other value gets the recommend title.
        type=getIntent().getIntExtra("type",MESSAGE_TYPE_RECOMMEND);
        tv_title=$(R.id.tv_title);
        if (type==MESSAGE_TYPE_NOTICE){
            tv_title.setText(getString(R.string.message_notice));
        }else {
            tv_title.setText(getString(R.string.message_recommend));
        }
        tv_edit=$(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
        ptrFrameLayout = $(R.id.ptrFrameLayout);
        layout_edit=$(R.id.layout_edit);
        layout_empty=$(R.id.layout_empty);
        cb_all=$(R.id.cb_all);
        cb_all.setOnClickListener(this);
        $(R.id.tv_all).setOnClickListener(this);
        $(R.id.btn_mark).setOnClickListener(this);
        $(R.id.btn_delete).setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);

        initAdapter();
        // The first load happens only for a logged-in user; otherwise nothing is requested until
        // the user pulls to refresh.
        if (AppApplication.isLogin()){
            cur=1;
            getMessage(cur);
        }
    }

    private void initAdapter() {
        // Pull-to-refresh header that draws the given text in black on a white background, with
        // 20px padding above and below.
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setTextColor(0xff000000);
        header.setBackgroundColor(0xffffffff);
        header.setPadding(0, 20, 0, 20);
        header.initWithString("SUMSOAR");
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the adapter reports it is at the top, so a pull in
                // mid-list does not trigger a reload.
                return adapter.isTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading(true);
                // Resetting the page to 1 makes the next load-more ask for page 2 again.
                cur=1;
                getMessage(cur);
            }
        });

        rv_message=$(R.id.rv_message);
        rv_message.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        rv_message.setItemViewCacheSize(25);
        rv_message.setHasFixedSize(true);
        rv_message.setNestedScrollingEnabled(false);
        // With no item animator, the many notify calls below rebind rows without change
        // animations.
        rv_message.setItemAnimator(null);
        rv_message.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new TempletAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Because cur advances only in a successful callback, a failed load retries the
                // same page: after page 1, every attempt asks for page 2 until one succeeds.
                getMessage(cur+1);
            }
        });
        adapter.setOnAdapterListener(new MessageAdapter.OnAdapterListener() {
            @Override
            public void onDelete(int position, MessageResponse.MessageInfo messageInfo) {
                delete(position,messageInfo);
            }

            @Override
            public void onChangeRead(String id, int position) {
                changeReadState(id,position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.btn_mark:
                markRead();
                break;
            case R.id.cb_all:
                selectAll();
                break;
            case R.id.tv_edit:
                try {
                    // Edit mode toggles only when more than three messages are loaded, so with
                    // three items a tap does nothing. This is the same threshold that triggers a
                    // reload after a delete.
                    if (adapter.getList()!=null&&adapter.getList().size()>3){
                        is_edit=!is_edit;
                        layout_edit.setVisibility(is_edit?View.VISIBLE:View.GONE);
                        edit(is_edit);
                        // A full rebind lets every visible row pick up the adapter's new edit
                        // state.
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    public void edit(boolean isEdit){
        // The button reads "ok" while editing and "edit" otherwise. The null check covers calls
        // made before initAdapter has built the adapter.
        tv_edit.setText(isEdit?R.string.ok:R.string.edit);
        if (adapter!=null){
            adapter.setIs_edit(isEdit);
        }
    }

    /**
     * 全选
     */
    private void selectAll(){
        if (adapter.getList()!=null&&adapter.getList().size()>0) {
            // The flag is toggled on its own rather than read from the checkbox, so code that
            // resets one must also reset the other, as the page-1 load and batch delete do.
            is_all_check = !is_all_check;
            for (MessageResponse.MessageInfo messageInfo:adapter.getList()){
                if (messageInfo!=null){
                    messageInfo.select=is_all_check;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取信息
     */
    private void getMessage(int cur){
        // The parameter cur shadows the field. Each callback below branches on the page actually
        // requested, not on the field's current value.
        HttpManager.post().url(WebAPI.GETMESSLIST).addParams("page",Integer.toString(cur)).addParams("pageSize","50").addParams("type",type+"").execute(new HttpManager.ResponseCallback<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse messageResponse) {
                loading(false);
                messageInfoList=messageResponse.data;
                // Page 1 means a refresh: select-all is cleared and the list is replaced. Any
                // other page is appended.
                if (cur==1){
                    cb_all.setChecked(false);
                    is_all_check=false;
                    // An empty first page shows the empty view and also leaves edit mode, hiding
                    // the edit bar and resetting the button label.
                    if (messageInfoList==null||messageInfoList.size()==0){
                        layout_empty.setVisibility(View.VISIBLE);
                        layout_edit.setVisibility(View.GONE);
                        is_edit=false;
                        edit(false);
                    }else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    ptrFrameLayout.refreshComplete();
                    adapter.setData(messageInfoList);
                }else {
                    adapter.addData(messageInfoList);
                    // The qualified name reaches the field past the shadowing parameter. For
                    // example, after loading page 3 the field becomes 3, so the next load-more
                    // asks for page 4.
                    RecommendMessageAvtivity.this.cur++;
                }
            }

            @Override
            public void onError(String errorMsg) {
                loading(false);
                ToastUtil.getInstance().show(errorMsg);
                if (cur==1){
                    ptrFrameLayout.refreshComplete();
                }else {
                    // Tells the adapter the failed load-more has finished so that it can fire
                    // again.
                    adapter.notifyLoadMoreCompleted();
                }
            }

            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
                if (cur==1){
                    ptrFrameLayout.refreshComplete();
                }else {
                    adapter.notifyLoadMoreCompleted();
                }
            }
        });
    }

    /**
     * 标记已读
     */
    private void markRead(){
        if (adapter.getList()!=null&&adapter.getList().size()>0){
            try {
                List<MessageResponse.MessageInfo> messages = adapter.getList();
                StringBuilder stringBuilder = new StringBuilder();
                // Counts the ids appended so far. Selected ids are joined with commas, for example
                // "12,15" for two selected messages.
                int size=0;
                for (MessageResponse.MessageInfo messageInfo:messages){
                    if (messageInfo.select){
                        if (size>0){
                            stringBuilder.append(',');
                        }
                        if (!StringUtil.isEmpty(messageInfo.id)){
                            stringBuilder.append(messageInfo.id);
                            size++;
                        }
                    }
                }

                // No request is sent when no selected message had an id to send.
                if (size==0){
                    return;
                }
                loading(true);
                HttpManager.post().url(WebAPI.READBATCHMESS).addParams("idStr",stringBuilder.toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        loading(false);
                        // Walks the same list object that the adapter held when the request was
                        // sent, setting read to "1" and clearing the selection on the messages
                        // that were selected.
                        for (MessageResponse.MessageInfo messageInfo:messages) {
                            if (messageInfo.select) {
                                messageInfo.is_read="1";
                                messageInfo.select = false;
                            }
                        }

                        // Rebinds rows from position 1 onward so that the read marks and cleared
                        // checkboxes are redrawn.
                        adapter.notifyItemRangeChanged(1,adapter.getItemCount());
                        EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
            }catch (Exception e){
                loading(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * 标记已读
     */
    private void changeReadState(String id, final int position){
        // On success, only the row at position is rebound, with payload 0. Errors and network
        // failures are ignored, with no toast and no rebind.
        HttpManager.post().url(WebAPI.READMESS).addParams("id",id).execute(new HttpManager.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                adapter.notifyItemChanged(position,0);
                EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
            }

            @Override
            public void onError(String errorMsg) {
                
            }

            @Override
            public void onFail() {
                
            }
        });
    }

    /**
     * 删除消息
     */
    private void delete(final int position, final MessageResponse.MessageInfo messageInfo) {
      try {
          // The spinner is shown before the JSON is built, so the catch below must hide it if
          // building fails.
          loading(true);
          // The server takes a JSON array of objects holding id and is_read, the same shape the
          // batch delete sends; here the array has a single entry.
          JSONArray array = new JSONArray();
          JSONObject jsonObject = new JSONObject();
          jsonObject.putOpt("id", messageInfo.id);
          jsonObject.putOpt("is_read", messageInfo.is_read);
          array.put(jsonObject);

          HttpManager.post().url(WebAPI.DELMESSAGE).addParams("message", array.toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
              @Override
              public void onSuccess(BaseResponse response) {
                  loading(false);
                  // Removes by the position captured when the row's delete was tapped.
                  adapter.getList().remove(position);
                  adapter.notifyItemRemoved(position);
                  // Rebinds every row after the removed one so that each sees its shifted
                  // position. For example, with 10 items left and position 4, rows 4 to 9 (6 rows)
                  // are rebound.
                  adapter.notifyItemRangeChanged(position,adapter.getItemCount()-position);
                  ToastUtil.getInstance().show(R.string.delete_success);
                  // Only deleting an unread message changes the unread count, so the event is
                  // posted just for is_read "0".
                  if ("0".equals(messageInfo.is_read)){
                      EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                  }
                  // When three or fewer messages remain, page 1 is reloaded and cur reset, so that
                  // the list fills up again.
                  if (adapter.getList().size()<=3) {
                      loading(true);
                      cur = 1;
                      getMessage(cur);
                  }
                  EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_RECEIVE_PUSH_MESSAGE));
              }

              @Override
              public void onError(String errorMsg) {
                  loading(false);
                  ToastUtil.getInstance().show(errorMsg);
              }

              @Override
              public void onFail() {
                  loading(false);
                  ToastUtil.getInstance().showNetError();
              }
          });
      }catch (Exception e){
          loading(false);
          e.printStackTrace();
      }
    }

    /**
     * 删除消息
     */
    private void delete(){
        if (adapter.getList()!=null&&adapter.getList().size()>0) {
            try {
                final List<MessageResponse.MessageInfo> messages = adapter.getList();
                final List<MessageResponse.MessageInfo> selectedMessages = new ArrayList<>();
                JSONArray array = new JSONArray();
                for (int i = 0;i<messages.size();i++) {
                    MessageResponse.MessageInfo messageInfo =messages.get(i);
                    // Skips null entries and messages without an id, so only selected messages
                    // with an id are sent and later removed.
                    if (messageInfo != null && messageInfo.id != null&&messageInfo.select) {
                        selectedMessages.add(messageInfo);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("id", messageInfo.id);
                        jsonObject.putOpt("is_read", messageInfo.is_read);
                        array.put(jsonObject);
                    }
                }

                // Nothing usable was selected, so no request is sent and the spinner is never
                // shown.
                if (selectedMessages.size() == 0) {
                    return;
                }

                loading(true);
                HttpManager.post().url(WebAPI.DELMESSAGE).addParams("message", array.toString()).execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Removes exactly the messages that were collected above; unselected
                        // messages keep their order.
                        adapter.getList().removeAll(selectedMessages);
                        adapter.notifyDataSetChanged();
                        cb_all.setChecked(false);
                        is_all_check=false;
                        loading(false);
                        ToastUtil.getInstance().show(R.string.delete_success);
                        // Unlike the single delete, the unread-count event is posted on every
                        // successful batch delete, whatever the read state of the deleted
                        // messages.
                        EventBus.getDefault().post(EventCenter.create(EventCenter.UPDATE_UNREAD_MESSAGE_COUNT));
                        // Uses the same three-item threshold as the single delete to refill the
                        // list from page 1.
                        if (adapter.getList().size()<=3) {
                            loading(true);
                            cur = 1;
                            getMessage(cur);
                        }
                        EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_RECEIVE_PUSH_MESSAGE));
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
            } catch (Exception e) {
                loading(false);
                e.printStackTrace();
            }
        }
    }
}
